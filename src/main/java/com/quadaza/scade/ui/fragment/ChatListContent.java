/*
 * Chat message list built on ListFragment with its own layout, a LinearReverse layout manager and
 * a chat item decoration, plus a typing indicator. The indicator is a layout holding an image that
 * is hidden by sliding it down by its own measured height and shown by sliding it back to zero.
 * Visibility flags are switched inside the animation listener, so a shown indicator becomes
 * visible as the slide starts and a hidden one is removed from layout when it ends.
 */
package com.quadaza.scade.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadaza.scade.R;
import com.quadaza.scade.application.consts.ApplicationConst;
import com.quadaza.scade.ui.fragment.decorator.ChatItemDecoration;

import me.quadaza.custom.ui.list.BaseQuadaZaAdapter;
import me.quadaza.custom.ui.list.lm.LinearReverse;

public final class ChatListContent extends ListFragment {

    private View typingLayout;
    private View typingImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must also provide the list and empty ids that ListFragment.onViewCreated
        // looks up, as well as the chat_typing block.
        return inflater.inflate(R.layout.fragment_chat_list_content, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent sets up the list, decoration and adapter before the typing views are looked
        // up.
        super.onViewCreated(view, savedInstanceState);

        typingLayout = view.findViewById(R.id.chat_typing);

        typingImage = typingLayout.findViewById(R.id.chat_image_typing);

        // Duration 0 hides the image at once; if the view has not been measured yet its measured
        // height is 0 and no offset is applied here.
        typingImage.animate().translationY(typingImage.getMeasuredHeight()).setDuration(0).start();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearReverse(getActivity());
    }

    @Override
    protected RecyclerView.ItemDecoration createLayoutDecoration() {
        return new ChatItemDecoration();
    }

    @Override
    public void setAdapter(BaseQuadaZaAdapter a) {
        super.setAdapter(a);
    }

    /**
     * Showing animates the offset to 0 over ANIMATION_TIME; hiding jumps to the full measured
     * height with no animation, so GONE is applied right after.
     */
    public void changeTypingVisibility(final boolean isVisible) {
        // Posting to the view runs the animation after pending layout, so getMeasuredHeight
        // reflects the measured size; each call replaces the animator's listener.
        typingImage.post(new Runnable() {
            @Override
            public void run() {
                typingImage
                        .animate()
                        .translationY(isVisible ? 0 : typingImage.getMeasuredHeight())
                        .setDuration(isVisible ? ApplicationConst.ANIMATION_TIME : 0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(final Animator animation) {
                                if (isVisible) {
                                    typingImage.setVisibility(View.VISIBLE);
                                    typingLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onAnimationEnd(final Animator animation) {
                                if (!isVisible) {
                                    typingImage.setVisibility(View.GONE);
                                    typingLayout.setVisibility(View.GONE);
                                }
                            }
                        })
                        .start();
            }
        });
    }
}
