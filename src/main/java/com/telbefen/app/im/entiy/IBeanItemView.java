/*
 * Lets a list item supply the view provider that renders it.
 */
package com.telbefen.app.im.entiy;

public interface IBeanItemView {
    IViewProvider getItemViewProvider(MessageContext context);

}
