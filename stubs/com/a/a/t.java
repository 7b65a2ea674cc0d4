/*
 * Stand-in for the image loader that EventScreen was built against, under its obfuscated name: it
 * hands each call on to Picasso 2.5.2. t.a(Context) is Picasso.with, a(String) load, a() fit and
 * a(ImageView, Callback) into.
 */
package com.a.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class t
{
    private final Picasso picasso;
    private RequestCreator request;

    private t(Picasso picasso)
    {
        this.picasso = picasso;
    }

    public static t a(Context context)
    {
        return new t(Picasso.with(context));
    }

    public t a(String path)
    {
        request = picasso.load(path);
        return this;
    }

    public t a()
    {
        request.fit();
        return this;
    }

    public void a(ImageView target, Callback callback)
    {
        request.into(target, callback);
    }
}
