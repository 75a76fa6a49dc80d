/*
 * Clears the pressed state of both frames of one image item; pressFeedback posts it with a delay
 * so the highlight shows briefly.
 */
package com.pelnetia.catchew.adapter;

class PressResetRunnable implements Runnable {

        final ArticleImageAdapter adapter;
        final ArticleImageViewHolder holder;
        PressResetRunnable(ArticleImageAdapter adapter, ArticleImageViewHolder articleImageViewHolder) {
            this.adapter = adapter;
            this.holder = articleImageViewHolder;
        }
        
        @Override
        public void run() {
            holder.noThumbFrame.setPressed(false);
            holder.existThumbFrame.setPressed(false);
            
        }
    
}
