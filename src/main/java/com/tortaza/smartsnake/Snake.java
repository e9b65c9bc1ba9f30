package com.tortaza.smartsnake;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.Iterator;

public class Snake
{
    public static int pieceWidth = 20;
    public Point applePosition;
    public Point specialApplePosition;
    public GameStatus  status;
    public SnakeSpeed speed;
    public boolean borderBlocked = true;
    public int piecesCount;  // initial pieces count
    public int backgroundImage;
    public ArrayList<Point> pieces;   // pieces[0] is the snake head

    float pieceBorderRange;
    MoveDirection moveDirection;   // current move
    RectF borderRect =new RectF();
    public static int maxScore; // maximum snake score
    int specialAppleValue = 3;  // special apple is worth 3 pieces
    int specialAppleRandom; // random number of moves between special apple appearing and disappearing (0 = pick a new one)
    int specialAppleCounter;  // counts moves since the current special apple cycle started




    public Snake(int piecesCount)
    {
        this.piecesCount =piecesCount;
        this.status = GameStatus.NotRunning;
        this.speed = SnakeSpeed.Slow_Wait200Milli; // default snake speed
    }

    public void setGameBorder( DrawView view)
    {
        // pieceWidth is static, so every Snake shares it. Example: a 1080x1920 view gives min 1080
        // and a pieceWidth of (int)(43.2) = 43.
        int smallerSide  = Math.min(view.getWidth(), view.getHeight());   // piece width is 4% of the smaller screen side
        pieceWidth =( int) (smallerSide * 0.04);
        int margin = 20;
        //  set border size ( 20 points for margin)..
        borderRect.set(margin,margin ,view.getWidth()- margin , view.getHeight()-margin);

        // create snake pieces each 1 width then 2 width .. )
        pieces =new ArrayList<Point>();
        int offsetForCenterPiece = pieceWidth/2;
        // The body is laid out to the right of the center, with pieces[0] leftmost. The starting
        // direction is left, so the head moves away from its own body.
        for (int i = 0;i<piecesCount;i++)
        {
            pieces.add(new Point(view.getWidth() / 2  // center of screen
                                + pieceWidth * i  // 0,1*PieceWidth,2*PiecesWidth ...
                                + offsetForCenterPiece  // start painting the piece from PieceWidth/2 and not from zero
                               ,view.getHeight() / 2  //   center of screen
                                + offsetForCenterPiece
                                )
                        );
        }


        // This needs borderRect and pieces already set, because apple placement avoids the snake.
        generateNextApples(false); // after creating the snake place the first apple
        // status must be Running before any move: getNextMovePoint returns null otherwise.
        this.status  = GameStatus.Running; // after creating the snake pieces we can move forward
        moveDirection=MoveDirection.left;// set moveDirection to left (by default)
        resetPieceBorderRange();
        view.drawBackground(); // draw back ground image
        view.setImages();
        view.removePause(true); // after the borders and pieces and apple are set reset pause text and run the repaint
    }

    public boolean checkGameFailed( Point newPoint)
    {
        int offsetForCenterPiece = pieceWidth/2;
        // Only the left and top edges allow for the half-piece offset; the right and bottom are
        // compared to the raw border.
        if (borderBlocked && (newPoint.x < borderRect.left + offsetForCenterPiece || newPoint.y < borderRect.top+ offsetForCenterPiece
                || newPoint.x > borderRect.right || newPoint.y>borderRect.bottom)
                )
            return true;

        // A range of 0 still gives 0.3 piece widths of tolerance. The current head is one full
        // pieceWidth away, so it never matches itself.
        return isPiecesContainsPoint(newPoint, 0);
    }


    int timesBeforeGameOver; // collisions ignored before the game is over
    /* the check about snake hit itself and border(in case its block ) done  at snake move next*/
     public void moveNext()
     {
         // Starting at 0.8, the range drops below 0.4 after about 80 moves without eating, and the
         // apple is then moved.
         pieceBorderRange -= 0.005; // the apple catch range shrinks with each move

          Point newPoint = getNextMovePoint(moveDirection);
         if (newPoint==null)   // game is not running
             return;

         if (checkGameFailed(newPoint))
         {
             // The post-decrement lets a run of 4 colliding moves be skipped, with the head not
             // moving, and fails the game on the 5th.
             if (timesBeforeGameOver-- > 0)//so at each time it will ignore touch hit as much as needed (times before finish)
                 return;
              // snake pieces have collided with itself or with wall (in case borderBlocked is true) – then
              // - end the game and do not analyze other stuff
              status =GameStatus.Failed;
              MainActivity.instance.vibrate(500);
              MainActivity.instance.showGameFinishedDialog();
              save(false);  // save current game status
              return;
         }
         // Any move without a collision restores the full allowance.
         timesBeforeGameOver =4;  // for the next time set again maximum ignoring times

         /*-- move the Pieces to the new directions --*/
         for (int i= pieces.size()-1;i>=1;i-- ) // each piece takes the position of piece <i-1>
         {
             // Points are shared by reference as they shift. This works because a new head Point
             // is always created and pieces are never changed in place.
             pieces.set(i,pieces.get(i-1));
         }
         pieces.set(0, newPoint); // set new position for pieces[0]

         /*-- if the head reached an apple .. eat the apple --*/
         if (isSnakeCatchApple(false)) //eat apple (regular)...
         {
             // The new piece sits on the tail and separates from it on the following moves.
             Point p = pieces.get(pieces.size() - 1);  // duplicate the tail piece
             pieces.add(new Point(p.x, p.y));

             /* after adding new piece place the next apple and play sound*/
             generateNextApples(false);
             playSound(R.raw.addpoint);
             resetPieceBorderRange();
         }
         else if (isSnakeCatchApple(true)) // special apple
         {
             Point p = pieces.get(pieces.size() - 1);  // duplicate the tail piece
             for (int i = 0 ;i<specialAppleValue; i++) // special apple is equal to 3
                pieces.add(new Point(p.x, p.y));

             // Zero makes the code below start a new cycle on this same move.
             specialAppleRandom = 0;  // so special apple is eaten and a new one can later appear
             playSound(R.raw.addpoint);

            specialApplePosition = null;
         }
         else if (pieceBorderRange<0.4)
             generateNextApples(false);

         /* special apple section - if its not eaten check whether it is time to show or hide it*/
         specialAppleCounter++;
         if ( specialAppleRandom  == 0)// get random number of moves until the next special apple change
         {
             // The result is 200 to 209 moves per show/hide step.
             specialAppleRandom =(int)(Math.random() * 10 + 200);
             specialAppleCounter =1;
         }
         /** every specialAppleRandom moves the special apple is shown or hidden **/
         else if ( specialAppleCounter  % specialAppleRandom ==0)
         {
             if (specialApplePosition == null)
                 generateNextApples(true);
             else  specialApplePosition=null;   // hide the special apple if not eaten
         }
         save(false);  // save current game status
     }

     void resetPieceBorderRange()
     {
        this.pieceBorderRange = 0.8f;
    }

// set specialApple = true if the apple should be treated specially (colored and give more points)
     void  generateNextApples(boolean specialApple)
    {
    /* verify that the apple (or special apple) position is not occupied by a piece ..if it is, search a new apple position*/
        Point p = null;
        // The loop retries until the spot is farther than (pieceBorderRange + 0.3) piece widths
        // from every piece on both axes.
        while ( p == null || isPiecesContainsPoint(p, pieceBorderRange))
        {
            double newXPoint = (Math.random() * (borderRect.width() - pieceWidth)); // not exceed the range...
            double newYPoint = (Math.random() * (borderRect.height() - pieceWidth));

            // Example: with pieceWidth 40 and border left 20, x falls in [60, 60 + width - 40)
            // before it is floored.
            newXPoint = borderRect.left +  pieceWidth + newXPoint; // keep away from side to prevent that this apple part will get outside....
            newYPoint = borderRect.top +  pieceWidth + newYPoint; // keep away from side to prevent that this apple part will get outside....

            newXPoint= (int) newXPoint / pieceWidth * pieceWidth;
            // Integer division floors to a multiple of pieceWidth. For example, 87 / 40 * 40 = 80.
            newYPoint= (int) newYPoint / pieceWidth * pieceWidth;// so it will be a multiple of PieceWidth…so pixel (0,1,2) will be reduced to 0  ( if PieceWidth=4)
            p=new Point((int)newXPoint ,(int) newYPoint);
        }

        if (specialApple)
            specialApplePosition =p;
        else {

            applePosition =p;
            // Each newly placed regular apple starts with the full catch range again.
            resetPieceBorderRange();
        }
    }

    boolean isSnakeCatchApple(boolean specialApple)
    {
         // The special apple uses a fixed range of 1, which gives 1.3 piece widths of tolerance.
         if (specialApple)
             return isHeadNearPoint(specialApplePosition, 1);

        return isHeadNearPoint(applePosition, pieceBorderRange);  // regular apple uses the current (shrinking) catch range
    }

    Point  getNextMovePoint(MoveDirection moveDirect)
    {
        if (status != GameStatus.Running)
            return null;

        int diffX=0;
        int diffY = 0;
        if (moveDirect == MoveDirection.left)
            diffX-=pieceWidth;
        else if (moveDirect == MoveDirection.right)
            diffX+=pieceWidth;
        else if (moveDirect == MoveDirection.up)
            diffY-=pieceWidth;
        else if (moveDirect == MoveDirection.down)
           diffY+=pieceWidth;

      Point newPoint= new Point(pieces.get(0).x + diffX, pieces.get(0).y + diffY);

      /*-- open border: wrap the head around to the opposite side --*/
      if (!borderBlocked)
      {
          // Wrapping is done on newPoint before the collision and turn checks and before it becomes
          // the head, so they see the body on the opposite side and no piece is ever left outside.
          if (newPoint.x< borderRect.left)  newPoint.x= (int)borderRect.right-pieceWidth;
          if (newPoint.y< borderRect.top)   newPoint.y= (int)borderRect.bottom-pieceWidth;

          if (newPoint.x > borderRect.right - pieceWidth/2)     newPoint.x= (int)borderRect.left;
          if (newPoint.y> borderRect.bottom- pieceWidth/2)      newPoint.y= (int)borderRect.top;
      }

      return newPoint;
    }
/** whether the snake may turn to the new direction (no reversing and no turning into its own body)*/
    public  boolean canChangeDirection(MoveDirection  newDirection )
    {
        // The status check comes before the body check. That keeps getNextMovePoint from returning
        // null into the containment test, which would read as "not contained".
        return  newDirection!=moveDirection &&  this.status == GameStatus.Running
               &&(newDirection!= MoveDirection.left || moveDirection!=MoveDirection.right)
               &&(newDirection!= MoveDirection.right || moveDirection!=MoveDirection.left)
               && (newDirection != MoveDirection.up || moveDirection != MoveDirection.down)
               && (newDirection != MoveDirection.down || moveDirection != MoveDirection.up)
               && !isPiecesContainsPoint(getNextMovePoint(newDirection), 0);
    }

    static final float fixForAppleLeftWeightToTop= 0.3F;  // base tolerance added to the given range

    // check if point P is contained in or close to the snake pieces
    // the allowed distance is (pieceBorderRange + 0.3) piece widths on each axis
     boolean isPiecesContainsPoint(Point point, float pieceBorderRange)
    {
         if (point==null) return false;

         // Example: 40 * (0.8 + 0.3) = 44 pixels on each axis.
         float width = pieceWidth* ( pieceBorderRange+ fixForAppleLeftWeightToTop);
         for (Point p : pieces)
         {
             if (Math.abs(point.x-p.x)<=width  && Math.abs(point.y-p.y)<=width)
                 return true;
         }

         return false;
    }

    // check if point P is close to the snake head (pieces[0]) alone, with the same tolerance: only the head eats
     boolean isHeadNearPoint(Point point, float pieceBorderRange)
    {
         if (point==null) return false;

         float width = pieceWidth* ( pieceBorderRange+ fixForAppleLeftWeightToTop);
         Point head = pieces.get(0);
         return Math.abs(point.x-head.x)<=width  && Math.abs(point.y-head.y)<=width;
    }

    public int getScore()
    {
        // The score is the growth beyond the starting length, so a fresh snake scores 0.
        if (pieces == null) return 0;
        else return pieces.size() - piecesCount;
    }









    public void playSound(int rawSound)
    {
        MediaPlayer mp = null;
        try {
             mp = MediaPlayer.create(MainActivity.instance.getApplicationContext(), rawSound);
            // Each sound gets its own player, which releases itself once playback ends.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });

            mp.start();
        } catch (Exception e) {
            // Failures are only recorded in exceptionError, so a missing sound never stops the
            // game.
            exceptionError= "" + e;
        }

    }

      public static String exceptionError;


    public void save(boolean saveOnlyPieces)  // this data save at shared preference
    {
        SharedPreferences prefs =  MainActivity.instance.getApplicationContext().getSharedPreferences(
                "SnakeSettings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // There are two separate key groups: the snake body and direction, or the settings and
        // maxScore. moveNext only writes the settings group.
        if (saveOnlyPieces)
        {
            editor.putInt("snakePieces",this.pieces.size()); // save how many pieces the snake has
            for (int i=0;i<pieces.size();i++)
            {
                editor.putInt("snakePieces_X_"+i,this.pieces.get(i).x);
                editor.putInt("snakePieces_Y_"+i,this.pieces.get(i).y); // save each piece x ,y in a different key (because editor.putPoint does not exist)
            }
            editor.putString("moveDirection", ""+ this.moveDirection);
        }
        else {
            // maxScore only ever grows. This runs on every move, so a score above the record is
            // stored immediately.
            maxScore = Math.max(maxScore, getScore()); // update maxScore...
            editor.putBoolean("borderBlocked", borderBlocked);
            editor.putInt("piecesCount", piecesCount);
            editor.putString("speed", "" + speed);
            editor.putInt("maxScore",  maxScore);
            editor.putInt("backgroundImage", backgroundImage);
        }
        editor.commit(); // save the editing (write the above current record value)
    }


    public void load(boolean restoreOnlyPieces) // this data save at shared preference
    {
        SharedPreferences prefs =MainActivity.instance.getApplicationContext().getSharedPreferences(
                "SnakeSettings", Context.MODE_PRIVATE);
        if (restoreOnlyPieces) {
            int count = prefs.getInt("snakePieces",-1); // get how many pieces were saved
            // -1 is the "nothing saved" marker; isGameSaved tests the same marker.
            if (count==-1) return;

            this.pieces.clear();
            for (int i=0;i<count;i++)
            {
                int x= prefs.getInt("snakePieces_X_"+i,0);
                int y= prefs.getInt("snakePieces_Y_"+i,0); // load each pieces from memory
                this.pieces.add(new Point(x,y));
            }
            String moveDir = prefs.getString("moveDirection", "" + MoveDirection.left);
            // valueOf throws IllegalArgumentException if the stored name matches no MoveDirection.
            moveDirection = MoveDirection.valueOf(moveDir);
        }
        else
        {
            borderBlocked = prefs.getBoolean("borderBlocked", true);
            piecesCount = prefs.getInt("piecesCount", 8);
            String speedTxt = prefs.getString("speed", "" + SnakeSpeed.Slow_Wait200Milli);
            speed = SnakeSpeed.valueOf(speedTxt);
            int oldMax = prefs.getInt("maxScore", 0);
            // If the in-memory record is higher than the stored one, it is kept.
            maxScore = Math.max(maxScore, oldMax);  // game will use max of both

            backgroundImage= prefs.getInt("backgroundImage", R.drawable.wall10);
        }

        // Loading either group restores the full collision allowance.
        timesBeforeGameOver =4;
    }

    public static boolean isGameSaved()
    {
        SharedPreferences prefs =MainActivity.instance.getApplicationContext().getSharedPreferences(
                "SnakeSettings", Context.MODE_PRIVATE);

        return prefs.getInt("snakePieces",-1)!=-1;
    }



}
