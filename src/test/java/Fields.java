import java.lang.reflect.Field;

/** Lays out a small level in memory as the level loader leaves it: a road between buildable rows. */
final class Fields {
    static final int WIDTH = 16, HEIGHT = 9, ROAD = 4;

    private Fields() {
    }

    /**
     * Row ROAD is the road: side 0 starts at its left end and has its target at the right end, side 1 the other
     * way round. All other rows are buildable (flag 8). The size is set last, as the game loop may be running.
     */
    static GameField corridor(GameField field) throws Exception {
        field.terrain = new int[WIDTH][HEIGHT];
        field.flags = new int[WIDTH][HEIGHT];
        field.owners = new int[WIDTH][HEIGHT];
        field.visited = new int[2][WIDTH][HEIGHT];
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                field.owners[x][y] = -1;
                field.flags[x][y] = y == ROAD ? 0 : 8;
            }
        }
        for (String name : new String[] {"indexA", "indexB"}) {
            Field stacks = GameField.class.getDeclaredField(name);
            stacks.setAccessible(true);
            stacks.set(field, new IntStack[] {new IntStack(2 * (WIDTH + HEIGHT)), new IntStack(2 * (WIDTH + HEIGHT))});
        }
        field.starts[0] = new Point(0, ROAD);
        field.targets[0] = new Point(WIDTH - 1, ROAD);
        field.starts[1] = new Point(WIDTH - 1, ROAD);
        field.targets[1] = new Point(0, ROAD);
        field.viewport = new Rect(0, 0, WIDTH * 24, HEIGHT * 24);
        field.size.bottom = HEIGHT;
        field.size.right = WIDTH;
        field.allExpanded();
        Camera.setLevel(field);
        return field;
    }
}
