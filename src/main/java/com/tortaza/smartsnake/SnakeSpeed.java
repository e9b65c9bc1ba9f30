package com.tortaza.smartsnake;

// value is the wait between moves in milliseconds
public enum  SnakeSpeed
{
    /**
     * Each value is the wait between moves in milliseconds; a smaller wait means a faster snake.
     */
    Slow_Wait200Milli(200),
    Normal_Wait100Milli(100),
    Fast_Wait40Milli(40);

    private final int value;
    SnakeSpeed(int value)
    {
        this.value =value;
    }
    public int getValue()
    {
        return value;
    }
}
