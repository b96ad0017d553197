package com.zenneren.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;
import com.zenneren.R;
import com.zenneren.realm.FriendUser;

/**
 * A field of friend tokens (shown as name chips) followed by the text being typed.
 */
public class FriendsCompletionView extends TokenCompleteTextView<FriendUser> {

    public FriendsCompletionView(Context context) {
        super(context);
        init();
    }

    public FriendsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FriendsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Without a suggestion adapter, a completion of typed text adds no token; the text is
        // cleared instead.
        setDeletionStyle(TokenDeleteStyle.Clear);
    }

    /**
     * The text typed after the tokens, trimmed.
     */
    public String getTextCleaned() {
        String text = currentCompletionText();
        return text == null ? "" : text.trim();
    }

    @Override
    protected View getViewForObject(FriendUser friendUser) {
        TextView chip = new TextView(getContext());
        chip.setText(friendUser.getName());
        chip.setTextColor(Color.WHITE);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        float density = getResources().getDisplayMetrics().density;
        int padH = Math.round(10 * density);
        int padV = Math.round(4 * density);
        chip.setPadding(padH, padV, padH, padV);
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        background.setCornerRadius(12 * density);
        chip.setBackground(background);
        return chip;
    }

    /**
     * Typed text names no known friend, so it makes no token.
     */
    @Override
    protected FriendUser defaultObject(String completionText) {
        return null;
    }
}
