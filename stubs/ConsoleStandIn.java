/*
 * STAND-IN for the controller's console and dashboard, which we do not have here. The
 * controller stand-in serves it as a jar under both file names; started, it prints and shows the
 * URL it was started for and whether it came as the console or the dashboard.
 */

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class ConsoleStandIn {

	public static void main(String[] args) {
		String jar = ConsoleStandIn.class.getProtectionDomain().getCodeSource().getLocation().toString();
		String text = "ConsoleStandIn: " + (jar.endsWith("dashboard.jar") ? "dashboard" : "console") + " for "
				+ (args.length > 0 ? args[0] : "no URL") + " from " + jar;
		System.out.println(text);
		if (GraphicsEnvironment.isHeadless())
			return;
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("Console stand-in");
			frame.add(new JLabel(text));
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.pack();
			frame.setVisible(true);
		});
	}
}
