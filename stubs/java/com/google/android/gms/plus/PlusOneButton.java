// Stand-in for Google+'s +1 button (Google Play services are not served): a plain button with the
// word "+1" that keeps its size, annotation and the URL given to initialize, and opens that URL
// when pressed.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button {

    private int size;
    private int annotation;
    private String url;

    public PlusOneButton(Context context) {
        super(context);
        setText("+1");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setAnnotation(int annotation) {
        this.annotation = annotation;
    }

    /**
     * The request code is ignored; the real button returns its result with that code.
     */
    public void initialize(String url, int activityRequestCode) {
        this.url = url;
    }
}
