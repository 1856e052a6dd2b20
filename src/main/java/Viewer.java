/*
 * Entry point: passes the command-line arguments to AppLauncher.launch under the name "Viewer".
 */
import com.gallarel.book.BookBase;
import com.gallarel.framework.AppLauncher;

public class Viewer extends BookBase {
	public static void main(String args[]) {
		AppLauncher.launch("Viewer", args);
	}
}
