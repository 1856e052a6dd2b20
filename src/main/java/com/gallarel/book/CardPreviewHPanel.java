package com.gallarel.book;

/**
 * The preview of a card whose pages lie side by side (see CardPreviewPanel).
 */
@SuppressWarnings("serial")
public class CardPreviewHPanel extends CardPreviewPanel
{
}
