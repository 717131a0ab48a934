/*
 * Carries one mutable int position, set when the event is constructed.
 */
package com.product.shop.event;

public class EventPosition
{
    public int position;

    public EventPosition(int position)
    {
        this.position = position;
    }
}
