package com.tortaza.smartsnake;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * View vẽ giao diện trò chơi.
 * Thuộc tính chính là đối tượng snake.
 * Chứa 1 timer: tính toán vị trí tiếp theo rồi yêu cầu vẽ lại giao diện.
 */

public class DrawView extends View implements View.OnTouchListener {

	int waitAfterRemovePause;

	private int pauseCount;	 		// Số pause phải resume mới đc chạy tiếp snake
	public Snake snake; 	 		// Đối tượng xử lý logic trò chơi, tính toán vị trí snake và món ăn
	float x1, x2, y1, y2, dx, dy;   // Để kiểm tra vuốt ngón tay 
	Paint paint = new Paint();		// đối tượng vẽ
	Timer timer = new Timer();		// Timer dùng để set timer tính toán vị trí snake + món ăn
	RectF drawRect = new RectF();   // Vùng vẽ

	// Cập nhật giao diện thông qua timer
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			snake.moveNext();

			invalidate();
		}
	};

	// Tạo game mới
	public Handler startNewGameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//Bắt đầu game mới, khởi tạo thông số ban đầu
			snake.setGameBorder(DrawView.this);
			// Only what == 1 calls snake.load(true); any other value just resets the border and
			// redraws.
			if (msg.what == 1) {
				snake.load(true);
			}

			invalidate();
		}
	};

	public DrawView(Context context) {
		this(context, null, 0);
	}

	public DrawView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Hàm dựng của Android, thực hiện select đối tượng vẽ giao diện
	 * và khởi tạo timer tính toán vị trí hiện tại của snake
	 */
	public DrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Khởi tạo thuộc tính mặc định
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnTouchListener(this);

		// Khởi tạo các thuộc tính phục vụ việc vẽ lên view
		
		// set màu vẽ mặc định
		paint.setColor(Color.BLACK);
		paint.setTextSize(30);

		// Gọi hàm tính toán vị trí snake + vẽ lại bằng timer
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// While any pause is held the tick is skipped entirely, so no move is posted.
				if (pauseCount > 0)
					return;

				try {
					// Holds back the first move after a resume; removePause sets this to 200 ms.
					Thread.sleep(waitAfterRemovePause);
				} catch (Exception e) {

				}

				// Cleared so the post-resume delay applies to one tick only.
				waitAfterRemovePause = 0;

				// set độ trễ giữa 2 lần tính vị trí tiếp theo
				if (pauseCount <= 0) {

					try {
						// Each run sleeps for the speed value, so moves are spaced by that value
						// rather than by the 10 ms period; the single timer thread never overlaps
						// runs.
						Thread.sleep(snake.speed.getValue());
					} catch (Exception e) {
					}

					// Posts to mHandler so moveNext and invalidate run on the thread that created
					// the view, not the timer thread.
					mHandler.obtainMessage(1).sendToTarget();
				}
			}
		}, 10, 10);

	}

	public void addPause() {
		pauseCount++;

	}

	public void removePause(boolean removeAll) {
		waitAfterRemovePause = 200;

		if (removeAll) {
			// Clearing to 0 also skips the decrement below; otherwise one pause is released and
			// the count never drops below 0.
			pauseCount = 0;
		}

		if (pauseCount > 0)
			pauseCount--;

	}

	Bitmap bread32, snakeHead, snakeBody;

	void setImages() {
		bread32 = BitmapFactory.decodeResource(getResources(), R.drawable.bread32);
		snakeHead = BitmapFactory.decodeResource(getResources(), R.drawable.snake_head);
		// Head and body are scaled to a pieceWidth square; bread32 is drawn at its own size.
		snakeHead = Bitmap.createScaledBitmap(snakeHead, Snake.pieceWidth,
				Snake.pieceWidth, true);

		snakeBody = BitmapFactory.decodeResource(getResources(),
				R.drawable.snake_body1);
		snakeBody = Bitmap.createScaledBitmap(snakeBody, Snake.pieceWidth,
				Snake.pieceWidth, true);
	}

	void drawBackground() {

		if (snake.backgroundImage != 0)
			setBackgroundDrawable(getResources().getDrawable(
					snake.backgroundImage));
	}

	// Phương thức để chụp hình view
	Bitmap drawToBitmap() {
		Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		draw(new Canvas(b));
		return b;
	}

	/**
	 * Vẽ khung, snake, món ăn và điểm số lên canvas
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// Vẽ khung + ô thông tin
		drawBorder(canvas);
		
		// Vẽ snake pieces + trạng thái (Tính điểm ở đây)
		if (Snake.exceptionError != null) {
			drawTextOnCenter(canvas, Snake.exceptionError);
		} else {
			drawSnakePoints(canvas);
			String score = getResources().getString(R.string.score_maxscore);
			score = score.replace("{0}", snake.getScore() + "").replace("{1}",
					Snake.maxScore + "");
			canvas.drawText(score, snake.borderRect.left + 30,snake.borderRect.top + 30, paint);
		}
	}

	
	// Vẽ các dòng Lines 
	void drawBorder(Canvas canvas) {
		RectF rect = snake.borderRect;

		// Vẽ 1 bộ các lines rồi draw bằng phương thức drawLines
		paint.setStrokeWidth(5);

		// 16 floats are four segments of four coordinates each.
		canvas.drawLines(new float[] { rect.left, rect.top, rect.right, rect.top,

				  rect.right, rect.top, rect.right, rect.bottom,

				  rect.right, rect.bottom, rect.left, rect.bottom,

				  rect.left, rect.bottom, rect.left, rect.top

		}, 0, 16, paint);
	}

	// Vẽ lên ở vị trí trung tâm của khung
	void drawTextOnCenter(Canvas canvas, String txt) {
		float textWidth = paint.measureText(txt);

		float xPos = (canvas.getWidth() - textWidth) / 2;
		// Integer division; y is the text baseline, so the text sits slightly above centre.
		float yPos = canvas.getHeight() / 2;

		canvas.drawText(txt, xPos, yPos, paint);
	}

	/**
	 * Lấy thông số từ đối tượng snake để vẽ con rắn và món ăn
	 */
	void drawSnakePoints(Canvas canvas) {

		if (snake.pieces != null) {
			for (int i = 0; i < snake.pieces.size(); i++) {

				// Phần tử đầu tiên là đầu rắn
				if (i == 0) {
					drawBitmap(canvas, snakeHead, snake.pieces.get(i));
				} else {
					drawBitmap(canvas, snakeBody, snake.pieces.get(i));
				}
			}

			// Vẽ táo
			if (snake.applePosition != null) {
				Point p = snake.applePosition;

				drawRect.set(p.x, p.y, p.x + Snake.pieceWidth, p.y + Snake.pieceWidth);

				// Lấy bán kính vẽ hình tròn
				float w = drawRect.width() * snake.pieceBorderRange;
				// The circle is centred on p, not on drawRect; radius is pieceWidth times
				// pieceBorderRange.
				canvas.drawCircle(p.x, p.y, w, paint);
			}

			// Táo đặc biệt vẽ bằng bread32
			if (snake.specialApplePosition != null) {
				drawBitmap(canvas, bread32, snake.specialApplePosition);
			}

		}

	}

	void drawBitmap(Canvas canvas, Bitmap bitmap, Point p) {
		// Centres the bitmap on p using half its width for both axes, e.g. 32 px wide gives a 16
		// px offset.
		float w = bitmap.getWidth() / 2;
		canvas.drawBitmap(bitmap, p.x - w, p.y - w, paint);
	}

	/**
	 * Kế thừa phương thức để bắt sự kiện vuốt, đổi hướng di chuyển của snake
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While paused, touches are not consumed.
		if (pauseCount > 0)
			return false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x1 = event.getX();
			y1 = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (snake.status == GameStatus.Running) {
				x2 = event.getX();
				y2 = event.getY();

				dx = x2 - x1;
				dy = y2 - y1;
				// Swipes under 10 px on both axes are ignored and the start point is kept, so
				// movement keeps accumulating.
				if (Math.abs(dx) < 10 && Math.abs(dy) < 10)
					return true;

				// Dùng để tính toán hướng: Lấy lớn hơn để set vào
				MoveDirection x = (dx > 0 ? MoveDirection.right : MoveDirection.left), y = (dy > 0 ? MoveDirection.down
						: MoveDirection.up);

				// Ties go to the vertical direction.
				MoveDirection newDirection = (Math.abs(dx) > Math.abs(dy) ? x : y);

				if (snake.canChangeDirection(newDirection)) {
					snake.moveDirection = newDirection;
					// Start point resets only when the turn is accepted.
					x1 = event.getX();
					y1 = event.getY();
				}

				
			}
			break;

		default:
			break;
		}
		return true;
	}

	public void shareGameResult(ShareDialogProvider shareDialogProvider) {
		String desc = getResources().getString(R.string.share_subject);
		desc = desc.replace("{0}", snake.getScore() + "");

		String link = getResources().getString(R.string.link);
		shareDialogProvider.share(desc, link, drawToBitmap());

	}
}
