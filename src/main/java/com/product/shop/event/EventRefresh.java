/*
 * Carries one mutable boolean refresh flag, set at construction.
 */
package com.product.shop.event;

public class EventRefresh
{
    public boolean refresh;

    public EventRefresh(boolean refresh)
    {
        this.refresh = refresh;
    }
}
