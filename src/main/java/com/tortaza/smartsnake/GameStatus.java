package com.tortaza.smartsnake;

/**
 * Các trạng thái của trò chơi
 * Không chạy: Khi đang trong menu hoặc đang pause hoặc đang setting
 * Running: Khi đang chạy game bình thường
 * Thất bại: Game kết thúc
 * Giúp kiểm soát các hành vi rẽ sang trái, phải, ...
 */
public enum GameStatus {
	/**
	 * Only Running lets swipes change the snake's direction.
	 */
	NotRunning, Running, Failed, 
}
