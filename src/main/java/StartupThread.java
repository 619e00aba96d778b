/**
 * Runs LicenseManager.persistSettings on a thread of its own when started.
 */
final class StartupThread extends Thread {

    @Override
	public void run() {
        LicenseManager.persistSettings();
    }
}
