/*
 * Sends an HTTP request through a new Apache DefaultHttpClient. When the server answers 401 with a
 * Digest challenge, it builds an Authorization header from the given credentials and resends the
 * same request once. Any other response, and any 401 without a Digest challenge, is handed back
 * unchanged. Protocol, I/O and challenge errors are printed and give a null result.
 */
package com.torterex.wsdk.domain.camera.connection;

import com.torterex.common.Log;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.client.DefaultHttpClient;

public class DigestHelper {

    /** Try a request with digest authentication. The request is made normally first. If the server
     * asks for digest auth, then we try again with digest auth.
     */
    public HttpResponse tryDigest(HttpHost host, HttpUriRequest request, String username, String password) {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            Log.d("DigestHelper", request.getURI().toString());
            HttpResponse response = client.execute(host, request);
            // Only a 401 starts the retry; any other status returns the first response as is.
            if (response.getStatusLine().getStatusCode() == 401) {
                Log.d("DigestHelper", "Got a 401 first time around.");

                // Server asked for digest; retry with it
                DigestScheme digestScheme = new DigestScheme();
                Header[] challengeHeaders = response.getHeaders("WWW-Authenticate");
                Header digestChallenge = null;
                // Checks every WWW-Authenticate header and keeps the last one whose first
                // space-separated word is exactly "Digest". If only other schemes are offered,
                // this stays null.
                for (int hdrIndex = 0; hdrIndex < challengeHeaders.length; hdrIndex++) {
                    if (challengeHeaders[hdrIndex].getValue().split(" ")[0].trim().equals("Digest")) {
                        digestChallenge = challengeHeaders[hdrIndex];
                    }
                }
                if (digestChallenge == null) {
                    Log.d("DigestHelper", "Didn't find a digest challenge header.");
                    return response;
                }

                Log.d("DigestHelper", digestChallenge.getName() + ": " + digestChallenge.getValue());
                digestScheme.processChallenge(digestChallenge);

                UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
                Header digestHeader = digestScheme.authenticate(credentials, request);
                // The header is added to the caller's own request object, so that request still
                // carries the Authorization header after this method returns.
                request.addHeader(digestHeader);
                Log.d("DigestHelper", request.getFirstHeader("Authorization").getName() + ": <redacted>");

                Log.d("DigestHelper", request.getURI().toString());
                response = client.execute(host, request);
            }
            return response;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MalformedChallengeException e) {
            e.printStackTrace();
        } catch (AuthenticationException e) {
            e.printStackTrace();
        }
        // Reached only when one of the exceptions above was caught; the client's connections are
        // then closed and null is returned.
        client.getConnectionManager().shutdown();
        return null;
    }
}
