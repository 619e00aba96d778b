/**
 * Holds a GameField session and sends player input either to the local board or over the network,
 * depending on the board's mode. The constructor builds the board, loads the map, and resets the
 * Screen clock and the Camera. After that, handleTouch and the queue methods send a typed packet
 * when mode is 1, or act on the board directly when mode is 0. update advances the board unless a
 * level and score check sets Cache.state to 15. sendPacket packs eleven ints into one reused
 * buffer, and dispatchKey maps a code, side and slot to an effect number.
 */
public class Connection implements Callback
{
   public byte[] buffer;
   public byte[] word;
   public GameField board;

   Connection(String mapName, int type) {
      this.board = new GameField(type);
      this.board.loadMap(mapName);
      // Eleven four-byte values fill bytes 0 to 43, so the last four bytes of the 48 stay zero.
      this.buffer = new byte[48];
      this.word = new byte[4];
      // Resets the shared clock and frame counter so that timing starts from this construction.
      Screen.lastTime = System.currentTimeMillis();
      Screen.frame = 0;
      Camera.setLevel(this.board);
   }

   public void handleTouch(int kind, int col, int row, int owner)
   {
      // A touch counts only inside the board, in game state 1, on an unowned cell (-1) whose flag
      // bit 0 is clear.
      if (this.board.size.contains(col, row))
      {
         if (Cache.state == 1)
         {
            if (this.board.owners[col][row] == -1)
            {
               if ((this.board.flags[col][row] & 1) == 0)
               {
                  // The two mode checks are independent: mode 1 sends packet 84 carrying kind,
                  // col, row and owner with the rest zeroed, mode 0 schedules directly, and any
                  // other mode does nothing.
                  if (this.board.mode == 1)
                  {
                     this.sendPacket((byte)84, kind, col, row, owner, 0, 0, 0, 0, 0, 0, 0);
                  }

                  if (this.board.mode == 0)
                  {
                     this.board.schedule(kind, col, row, owner, -1);
                  }
               }
            }
         }
      }
   }

   public void update()
   {
      // For example, level 11 with gameData[10] = 5 and gameData[1] = 7 sets state 15, and the
      // board is not updated on that tick.
      if (this.board.state.level > 10
            && Cache.gameData[10] <= Cache.gameData[1]
            && Cache.gameData[10] > 0)
      {
         Cache.state = 15;
      } else
         this.board.update();
   }

   /**
    * Mode 1 sends packet 87 with only the index filled in, and mode 0 upgrades damage locally.
    */
   public void queueLeft(int which) {
      if(this.board.mode == 1) {
         this.sendPacket((byte)87, which, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
      }

      if(this.board.mode == 0) {
         this.board.tryUpgradeDamage(which);
      }

   }

   /**
    * The network packet here is 89, and the local action upgrades reach.
    */
   public void queueRight(int which) {
      if(this.board.mode == 1) {
         this.sendPacket((byte)89, which, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
      }

      if(this.board.mode == 0) {
         this.board.tryUpgradeReach(which);
      }

   }

   /**
    * The network packet here is 90, and the local action upgrades speed.
    */
   public void queueDrop(int which) {
      if(this.board.mode == 1) {
         this.sendPacket((byte)90, which, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
      }

      if(this.board.mode == 0) {
         this.board.tryUpgradeSpeed(which);
      }

   }

   public void sendPacket(
         byte type, int value0, int value1, int value2, int value3,
         int value4, int value5, int value6, int value7, int value8, int value9, int value10)
   {
      // Value n goes to bytes 4n to 4n+3, so value3 lands in bytes 12 to 15, in the byte order
      // toBytes returns.
      for (int index = 0; index < 11; index++)
      {
         switch (index)
         {
            case 0:
               this.word = DatagramLink.toBytes(value0);
               break;
            case 1:
               this.word = DatagramLink.toBytes(value1);
               break;
            case 2:
               this.word = DatagramLink.toBytes(value2);
               break;
            case 3:
               this.word = DatagramLink.toBytes(value3);
               break;
            case 4:
               this.word = DatagramLink.toBytes(value4);
               break;
            case 5:
               this.word = DatagramLink.toBytes(value5);
               break;
            case 6:
               this.word = DatagramLink.toBytes(value6);
               break;
            case 7:
               this.word = DatagramLink.toBytes(value7);
               break;
            case 8:
               this.word = DatagramLink.toBytes(value8);
               break;
            case 9:
               this.word = DatagramLink.toBytes(value9);
               break;
            case 10:
               this.word = DatagramLink.toBytes(value10);
               break;
         }

         this.buffer[(index << 2) + 0] = this.word[0];
         this.buffer[(index << 2) + 1] = this.word[1];
         this.buffer[(index << 2) + 2] = this.word[2];
         this.buffer[(index << 2) + 3] = this.word[3];
      }

      Cache.netLink.sendPacket(this.buffer, type);
   }

   /**
    * Only codes 85 and 86, sides 0 and 1, and slots 0 to 4 map to an effect. For example, code 86,
    * side 1, slot 2 gives 28.
    */
   public void dispatchKey(int side, int code, int slot) {
      int action = -1;
      switch(code) {
      case 85:
         switch(side) {
         case 0:
            switch(slot) {
            case 0:
               action = 8;
               break;
            case 1:
               action = 11;
               break;
            case 2:
               action = 12;
               break;
            case 3:
               action = 10;
               break;
            case 4:
               action = 9;
            }
            break;
         case 1:
            switch(slot) {
            case 0:
               action = 18;
               break;
            case 1:
               action = 22;
               break;
            case 2:
               action = 23;
               break;
            case 3:
               action = 20;
               break;
            case 4:
               action = 19;
            }
         }
         break;
      case 86:
         switch(side) {
         case 0:
            switch(slot) {
            case 0:
               action = 13;
               break;
            case 1:
               action = 16;
               break;
            case 2:
               action = 17;
               break;
            case 3:
               action = 15;
               break;
            case 4:
               action = 14;
            }
            break;
         case 1:
            switch(slot) {
            case 0:
               action = 24;
               break;
            case 1:
               action = 27;
               break;
            case 2:
               action = 28;
               break;
            case 3:
               action = 26;
               break;
            case 4:
               action = 25;
            }
         }
      }

      // Any other combination leaves action at -1, and no effect is spawned.
      if (action >= 0)
      {
         Cache.spawnEffect(action);
      }
   }
}
