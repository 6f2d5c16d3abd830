/*
 * An ImageSpan that holds either a drawable resource id or a bitmap, with the attachment's type,
 * uri and file path set through setters after construction. writeToParcel writes the picture
 * source first and then the three attachment fields. CREATOR reads them back in the same order,
 * picks the constructor by the resource id, and then restores the fields through the same setters.
 */
package com.zalneren.callsautoresponder.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.ImageSpan;

import androidx.annotation.DrawableRes;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

/**
 * An attachment shown inside the reply text of EditStatus: its picture (a type icon or the image's
 * bitmap) plus the attachment's type, uri and original file path. Parcelable, so EditStatus can keep
 * the spans in its saved state.
 */
public class AttachmentImageSpan extends ImageSpan implements Parcelable {
    /**
     * A span built from a bitmap stores 0 here, so 0 is how writeToParcel and CREATOR tell a
     * bitmap span from a resource span.
     */
    private final int resourceId;
    private final Bitmap bitmap;
    private int type;
    private Uri uri;
    private String filePath;

    public AttachmentImageSpan(Context context, @DrawableRes int resourceId) {
        super(context, resourceId);
        this.resourceId = resourceId;
        this.bitmap = null;
    }

    public AttachmentImageSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
        this.resourceId = 0;
        this.bitmap = bitmap;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resourceId);
        // The bitmap is written only for a bitmap span; a resource span writes null, because it is
        // rebuilt from its id alone.
        dest.writeParcelable(resourceId == 0 ? bitmap : null, flags);
        // These three writes must stay in the order that createFromParcel reads them back;
        // reordering them would put each value into the wrong field.
        dest.writeInt(type);
        dest.writeParcelable(uri, flags);
        dest.writeString(filePath);
    }

    public static final Creator<AttachmentImageSpan> CREATOR = new Creator<AttachmentImageSpan>() {
        @Override
        public AttachmentImageSpan createFromParcel(Parcel in) {
            // A Parcel holds no Context, so the rebuilt span uses the one that
            // CallsAutoresponderApplication.getAppContext returns.
            Context context = CallsAutoresponderApplication.getAppContext();
            int resourceId = in.readInt();
            Bitmap bitmap = in.readParcelable(Bitmap.class.getClassLoader());
            // For example, a stored id of 5 selects the drawable constructor and ignores the
            // bitmap read above, while an id of 0 selects the bitmap constructor.
            AttachmentImageSpan span = resourceId != 0
                    ? new AttachmentImageSpan(context, resourceId)
                    : new AttachmentImageSpan(context, bitmap);
            span.setType(in.readInt());
            span.setUri(in.readParcelable(Uri.class.getClassLoader()));
            span.setFilePath(in.readString());
            return span;
        }

        @Override
        public AttachmentImageSpan[] newArray(int size) {
            return new AttachmentImageSpan[size];
        }
    };
}
