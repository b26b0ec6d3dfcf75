// Small working replacement for LiteHttp's StringPart: a text field of a multipart body.
package com.litesuits.http.request.content.multi;

import java.io.IOException;
import java.io.OutputStream;

public class StringPart extends AbstractPart {
    private final String value;

    public StringPart(String key, String value) {
        super(key, null, null);
        this.value = value;
    }

    @Override
    protected void writeData(OutputStream out) throws IOException {
        if (value != null) {
            out.write(value.getBytes("UTF-8"));
        }
    }
}
