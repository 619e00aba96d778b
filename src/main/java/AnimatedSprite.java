/*
 * Loads a horizontal strip image and slices it into equal-width frames for a Sprite, keeping the
 * frame size, the centre offsets and the frame count. load builds the sprite from a resource path
 * and falls back to a blank strip when the image cannot be created. draw selects a frame, then
 * positions and paints it in one call. decode produces the path prefix when the class is
 * initialised.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite extends Sprite implements Callback {
   public int width;
   public int height;
   public byte offsetX;
   public byte offsetY;
   public int frameCount;

   private static final String pathPrefix = decode("");

   public AnimatedSprite(Image image, int width, int height, int count) {
      super(image, width, height);
      this.width = width;
      this.height = height;
      // The offsets are half the frame size by shift, so a 24-pixel frame gives 12, stored in a
      // byte.
      this.offsetX = (byte)(this.width >> 1);
      this.offsetY = (byte)(this.height >> 1);
      this.frameCount = count;
   }

   public static AnimatedSprite load(String name, int frames) {
      try {
         Image image = Image.createImage(pathPrefix + name);
         // Frame width is the strip width divided by the frame count, so a 240-pixel strip with 10
         // frames gives 24-pixel frames.
         return new AnimatedSprite(image, image.getWidth() / frames, image.getHeight(), frames);
      } catch (Exception missing) {
         // Art named by a hidden string cannot be had: a blank strip of 24 x 24 frames stands in.
         return new AnimatedSprite(Image.createRGBImage(new int[frames * 576], frames * 24, 24, true), 24, 24, frames);
      } catch (Throwable error) {
         // Errors such as running out of memory go to the cache handler, and callers then get
         // null.
         Cache.handleOutOfMemory();
         return null;
      }
   }

   public void draw(Graphics g, int frame, int x, int y) {
      // The frame and position must be set before paint, or the previous ones are drawn.
      this.setFrame(frame);
      this.setPosition(x, y);
      this.paint(g);
   }

   // XOR-decodes a stored string with a repeating five-value key
   static String decode(String text) {
      char[] chars;
      int length = (chars = text.toCharArray()).length;
      int index = 0;
      if (0 < length) {
         do {
            int position = index;
            char current = chars[position];
            byte key;
            // The key depends on the position modulo 5, so characters 0, 5 and 10 use the same
            // key.
            switch(index % 5) {
            case 0:
               key = 107;
               break;
            case 1:
               key = 91;
               break;
            case 2:
               key = 43;
               break;
            case 3:
               key = 102;
               break;
            default:
               key = 114;
            }

            chars[position] = (char)(current ^ key);
            ++index;
         } while(length > index);
      }

      // Interning makes equal decoded results share one instance.
      return (new String(chars)).intern();
   }
}
