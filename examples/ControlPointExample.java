/*
 * Example: starts the control point on the network of isyfinder.interface, searches for
 * controllers, prints each device found and each event that reaches a model listener, and stops
 * after the given seconds (default 20).
 */

import com.telrenix.isyfinder.device.model.IModelChangeListener;
import com.telrenix.isyfinder.device.model.UDControl;
import com.telrenix.isyfinder.device.model.UDNode;
import com.telrenix.isyfinder.upnp.UDControlPoint;
import com.telrenix.isyfinder.upnp.UDProxyDevice;

import java.lang.reflect.Proxy;

public class ControlPointExample {

	public static void main(String[] args) throws Exception {
		// The first argument is read as whole seconds, so "5" gives a 5000 ms wait; text that is
		// not a number throws before the control point starts.
		int seconds = args.length > 0 ? Integer.parseInt(args[0]) : 20;
		UDControlPoint.Start();
		UDControlPoint.setSupportMultipleDevices(true);
		// A dynamic proxy implements every listener method at once, so each event prints as its
		// method name followed by its arguments.
		UDControlPoint.getInstance().addUDModelChangeListener((IModelChangeListener) Proxy.newProxyInstance(
				ControlPointExample.class.getClassLoader(), new Class<?>[] { IModelChangeListener.class },
				(proxy, method, params) -> {
					// Object's own methods, such as hashCode, equals and toString, are answered by
					// the Class object instead of being printed.
					if (method.getDeclaringClass() == Object.class)
						return method.invoke(ControlPointExample.class, params);
					StringBuilder line = new StringBuilder(method.getName());
					// Every listener method takes at least one argument, so params is never null
					// for the calls that reach this loop.
					for (Object p : params) {
						// A device prints as its friendly name and a node or control as its name;
						// anything else goes through append, for example "onNodeEnabled Home Lamp
						// true".
						line.append(' ').append(p instanceof UDProxyDevice ? ((UDProxyDevice) p).getFriendlyName()
								: p instanceof UDNode ? ((UDNode) p).name : p instanceof UDControl ? ((UDControl) p).name : p);
					}
					System.out.println(line);
					// Every listener method returns void, so null is the only result needed.
					return null;
				}));
		UDControlPoint.getInstance().searchForRootDevices();
		// The search answers and the events arrive during this wait; the long factor keeps the
		// product from overflowing int.
		Thread.sleep(seconds * 1000L);
		// The devices map is keyed by UUID and lists each controller the control point kept.
		for (String uuid : UDControlPoint.devices.keySet())
			System.out.println("device " + uuid + " " + UDControlPoint.devices.get(uuid).getFriendlyName() + " at "
					+ UDControlPoint.devices.get(uuid).getDescriptionURL());
		UDControlPoint.Stop();
	}
}
