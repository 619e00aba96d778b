import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class AnimatedSprite extends Sprite implements Callback {
   public int frameWidth;
   public int frameHeight;
   public byte halfWidth;
   public byte halfHeight;
   public int frameCount;

   private static final String pathPrefix = decode("");

   public AnimatedSprite(Image image, int width, int height, int count) {
      super(image, width, height);
      this.frameWidth = width;
      this.frameHeight = height;
      this.halfWidth = (byte)(this.frameWidth >> 1);
      this.halfHeight = (byte)(this.frameHeight >> 1);
      this.frameCount = count;
   }

   public static AnimatedSprite load(String name, int frames) {
      try {
         Image image = Image.createImage(pathPrefix + name);
         return new AnimatedSprite(image, image.getWidth() / frames, image.getHeight(), frames);
      } catch (Throwable error) {
         Cache.reportError();
         return null;
      }
   }

   public void drawFrame(Graphics g, int frame, int x, int y) {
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

      return (new String(chars)).intern();
   }
}
