/**
 * Sets the vibration flag, repaints the canvas and launches a MidletStarter.
 */
public class Midlet extends GameMidlet {
    public static Cache cache;

    public void onStart() {
        MathUtil.vibrationEnabled = true;
        canvas.repaint();
        new MidletStarter(this).start();
    }
}
