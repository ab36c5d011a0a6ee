package com.zallelio.bageafooddeliverypartner.helper.utility;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes the parts of the multipart uploads.
 */
public class RequestsGlobal {

    /**
     * Writes one text part: the boundary line, its header, an empty line, then the value in UTF-8.
     * boundaryLine is "--" + boundary + lineEnd.
     */
    public static void putParams(DataOutputStream out, String lineEnd, String boundaryLine, String name, String value) throws IOException {
        out.writeBytes(boundaryLine);
        out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd);
        out.writeBytes(lineEnd);
        out.write(value.getBytes(StandardCharsets.UTF_8));
        out.writeBytes(lineEnd);
    }
}
