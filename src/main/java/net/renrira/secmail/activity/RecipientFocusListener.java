/*
 * Shows the panel belonging to a recipient field (to, cc or bcc) while that field has focus, and
 * hides it when focus leaves. On gaining focus it first tells the compose screen that a recipient
 * field is focused. For any view other than cc and bcc it then reports the primary field as
 * focused. For cc alone it also calls onCcFocused.
 */
package net.renrira.secmail.activity;

import android.view.View;

import net.renrira.secmail.R;

/**
 * 该类主要是收件人输入相关组件的焦点获取和失去事件的监听处理器 主要包含三个组件的焦点事件：收件人、收件人抄送、收件人暗送
 */
final class RecipientFocusListener implements android.view.View.OnFocusChangeListener {

    final MessageCompose compose;

    private RecipientFocusListener(MessageCompose compose) {
        this.compose = compose;
    }

    RecipientFocusListener(MessageCompose compose, byte unused) {
        this(compose);
    }

    /** 仅用于焦点事件监听处理 */
    @Override
    public final void onFocusChange(View view, boolean flag) {
        int resId = view.getId();
        if (flag) { // 这里是获取焦点的处理逻辑
            compose.onRecipientFocused();
            // The to field, and any other view using this listener apart from cc and bcc, counts
            // as the primary field.
            if (resId != R.id.cc && resId != R.id.bcc) {
                compose.onPrimaryFieldFocused();
            }
            switch(resId) {
                case R.id.to:
                    compose.toPanel.setVisibility(View.VISIBLE);
                    break;
                case R.id.cc:
                    compose.ccPanel.setVisibility(View.VISIBLE);
                    compose.onCcFocused();
                    break;
                case R.id.bcc:
                    compose.bccPanel.setVisibility(View.VISIBLE);
                    break;
                // Views other than the three recipient fields change no panel.
                default:
                    break;
            }
        } else { // 下面是失去焦点的处理逻辑
            switch(resId) {
                case R.id.to:
                    compose.toPanel.setVisibility(View.GONE);
                    break;
                case R.id.cc:
                    compose.ccPanel.setVisibility(View.GONE);
                    break;
                case R.id.bcc:
                    compose.bccPanel.setVisibility(View.GONE);
                    break;
                // Losing focus only hides the panel; none of the compose screen's focus callbacks
                // run.
                default:
                    break;
            }
        }
    }
}
