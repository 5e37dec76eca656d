/*
 * Limits the field to numeric, masked input and reports the code through a listener once the text
 * reaches exactly six characters. The listener can be set at any time, but a code completed while
 * no listener is set is not reported later.
 */
package com.sollevia.petshop.view.custom;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A six-digit code field (the pay password): once the sixth digit is typed, the listener gets the
 * code.
 */
public class InputCodeView extends AppCompatEditText {
    private static final int LENGTH = 6;

    public interface OnInputFinishListener {
        void onInputFinish(String code);
    }

    private OnInputFinishListener onInputFinishListener;

    public InputCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter caps the text at LENGTH, so afterTextChanged sees six characters at
        // most. The listener fires each time the sixth digit lands, so deleting one digit and
        // typing it again fires a second time.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == LENGTH && onInputFinishListener != null) {
                    onInputFinishListener.onInputFinish(s.toString());
                }
            }
        });
    }

    public void setOnInputFinishListener(OnInputFinishListener onInputFinishListener) {
        this.onInputFinishListener = onInputFinishListener;
    }
}
