/**
 * Thread that creates and initializes the shared cache, then hands it to the game canvas.
 */
class MidletStarter extends Thread {
    private final Midlet midlet;

    MidletStarter(Midlet midlet) {
        this.midlet = midlet;
    }

    public void run() {
        Midlet.cache = new Cache(GameMidlet.canvas);
        Midlet.cache.init();
        GameMidlet.canvas.setGame(Midlet.cache);
    }
}
