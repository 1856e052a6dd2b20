/*
 * Entry point: passes the command-line arguments to AppContext.launch under the name
 * "Application".
 */
import com.gallarel.mainwindow.MainWindow;
import com.gallarel.framework.AppContext;

public final class Application extends MainWindow {
	public static void main(String args[]) {
		AppContext.launch("Application", args);
	}
}
