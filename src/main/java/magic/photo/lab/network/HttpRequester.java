/*
 * Sends name/value pairs as a UTF-8 form body over HttpURLConnection and returns the whole
 * response, read as UTF-8 text. The body is built before the connection opens. The connection is
 * then written, read and disconnected in finally, even when a step throws.
 */
package magic.photo.lab.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Sends form-encoded requests and hands back the response body.
 */
public class HttpRequester
{
    /**
     * Sends the pairs form-encoded (UTF-8) to url with the given method and returns the response
     * body. A bad URL or a failed request, an error status included, throws.
     */
    public String request(String url, String method, List<NameValuePair> nameValuePairs) throws IOException
    {
        StringBuilder body = new StringBuilder();
        for(NameValuePair pair : nameValuePairs)
        {
            // The ampersand goes only between pairs, so one pair gives app=x and two give a=1&b=2.
            if(body.length() > 0)
                body.append('&');
            body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setRequestMethod(method);
            // Output must be enabled before getOutputStream is called, or that call throws.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream output = connection.getOutputStream();
            output.write(body.toString().getBytes("UTF-8"));
            output.close();

            // getInputStream throws IOException on a 4xx or 5xx status, which is how an error
            // status reaches the caller.
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for(int read; (read = input.read(buffer)) != -1; )
                response.write(buffer, 0, read);
            input.close();
            return response.toString("UTF-8");
        }
        finally
        {
            connection.disconnect();
        }
    }
}
