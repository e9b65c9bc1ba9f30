/*
 * Lists the four directions that a move or a swipe can set for the snake head.
 */
package com.tortaza.smartsnake;

// the direction the snake head moves; Snake saves and restores it by name
public enum MoveDirection
{
    left, right, up, down
}
