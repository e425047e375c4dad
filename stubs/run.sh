#!/usr/bin/env bash
# Starts the finder, a controller stand-in or the control point example on this machine only
# (isyfinder.interface=lo). See README.md.
#   bash stubs/run.sh                          the finder, with both controller stand-ins
#   bash stubs/run.sh start <data file> [attribute=value ...]   one controller stand-in
#   bash stubs/run.sh stop <data file>         stops it (it says ssdp:byebye)
#   bash stubs/run.sh example [seconds]        the control point example
set -eu
cd "$(dirname "$0")/.."
state="$PWD/target/finder-state"
mkdir -p "$state"
if [ ! -f target/classpath.txt ] || [ pom.xml -nt target/classpath.txt ] || [ -n "$(find src stubs examples -newer target/classpath.txt -name '*.java' | head -1)" ]; then
	mvn -q -B test-compile org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath -Dmdep.outputFile=target/classpath.txt
	touch target/classpath.txt
fi
cp="target/classes:target/test-classes:$(cat target/classpath.txt)"
# The finder runs without the stand-ins, so a launch runs the class of the jar it fetched.
finder_cp="target/classes:$(cat target/classpath.txt)"
net="-Disyfinder.interface=lo -Djava.io.tmpdir=$state"
pidfile() { echo "target/standin-$(basename "$1" .xml).pid"; }

start() {
	if [ -f "$(pidfile "$1")" ] && kill -0 "$(cat "$(pidfile "$1")")" 2>/dev/null; then echo "$1 is running"; return; fi
	java $net -cp "$cp" ControllerStandIn "$@" > "target/standin-$(basename "$1" .xml).log" 2>&1 &
	echo $! > "$(pidfile "$1")"
	for _ in $(seq 50); do grep -q "ControllerStandIn" "target/standin-$(basename "$1" .xml).log" && break; sleep 0.2; done
	cat "target/standin-$(basename "$1" .xml).log"
}
stop() {
	f="$(pidfile "$1")"
	[ -f "$f" ] && kill "$(cat "$f")" 2>/dev/null; rm -f "$f"
}

case "${1:-finder}" in
start) shift; start "$@" ;;
stop) stop "$2" ;;
example) java $net -cp "$cp" ControlPointExample "${2:-20}" ;;
finder)
	start stubs/isy994.xml
	start stubs/eisy.xml
	trap 'stop stubs/isy994.xml; stop stubs/eisy.xml' EXIT
	PATH="$PWD/stubs:$PATH" FIREFOX_STANDIN_LOG="$state/firefox-standin.log" \
		java $net -Disyfinder.cloud=http://127.0.0.1:18080 -cp "$finder_cp" com.telrenix.isyfinder.ISYFinder ;;
*) echo "usage: bash stubs/run.sh [finder | start <data file> [attribute=value ...] | stop <data file> | example [seconds]]"; exit 2 ;;
esac
