/*
 * Buffers an HTTP response body in memory and stores it in the owning BaseHttpRequest's
 * responseBytes.
 */
package com.qihoo360.accounts.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

final class EntityReader implements EntityConsumer {
    final BaseHttpRequest owner;

    EntityReader(BaseHttpRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void consume(HttpEntity entity) throws IOException {
        InputStream input = entity.getContent();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int readcount;
            // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the stream.
            while ((readcount = (input.read(buffer))) != -1) {
                baos.write(buffer, 0, readcount);
            }
            // Set only once the whole body has been read; on OutOfMemoryError the field keeps its
            // earlier value, which is null for a fresh request.
            owner.responseBytes = baos.toByteArray();
        } catch (OutOfMemoryError e) {
            // response too large: no data is kept
        }
    }
}
