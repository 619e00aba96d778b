import java.lang.reflect.Field;

/** Lays out a small level in memory as the level loader leaves it: a corridor between two build rows. */
final class Fields {
    private Fields() {
    }

    /**
     * Row 1 is the road: side 0 starts at its left end and has its target at the right end, side 1 the other way
     * round. Rows 0 and 2 are buildable (flag 8).
     */
    static GameField corridor(GameField field, int width) throws Exception {
        int height = 3;
        field.size.right = width;
        field.size.bottom = height;
        field.terrain = new int[width][height];
        field.flags = new int[width][height];
        field.owners = new int[width][height];
        field.visited = new int[2][width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                field.owners[x][y] = -1;
                field.flags[x][y] = y == 1 ? 0 : 8;
            }
        }
        for (String name : new String[] {"indexA", "indexB"}) {
            Field stacks = GameField.class.getDeclaredField(name);
            stacks.setAccessible(true);
            stacks.set(field, new IntStack[] {new IntStack(2 * (width + height)), new IntStack(2 * (width + height))});
        }
        field.starts[0] = new Point(0, 1);
        field.targets[0] = new Point(width - 1, 1);
        field.starts[1] = new Point(width - 1, 1);
        field.targets[1] = new Point(0, 1);
        field.viewport = new Rect(0, 0, width * 24, height * 24);
        field.allExpanded();
        Camera.setLevel(field);
        return field;
    }
}
