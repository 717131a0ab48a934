/*
 * Only holds the nested LoadMore callback interface, whose one method takes no arguments and
 * returns nothing.
 */
package com.product.shop;

public class FootUpdate {
    public interface LoadMore {
        void loadMore();
    }
}
