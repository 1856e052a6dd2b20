package com.gallarel.book;

/**
 * The host of a movie player (see MoviePlayer); the player only keeps it.
 */
public interface BookValidator
{
}
