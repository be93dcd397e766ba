/*
 * Sends HTTP requests through HttpURLConnection and returns the response as a live stream, as text
 * or as a byte array. The POST helpers form-encode a parameter map into the body. The general
 * helpers take a method name or enum, a content type, extra headers, a raw or URL-encoded body and
 * optional Basic credentials. Every overload funnels into one of two stream methods, and the
 * reading methods drain that stream and close it. Apache Commons Codec and Apache CXF are loaded
 * reflectively, so they are only needed on the classpath when Basic auth or the web-service call
 * is used.
 */
package services.http;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HttpManager {

    /**
     * The string-based overloads match a method name case-insensitively against these constants; a
     * name outside this set makes them return null.
     */
    public enum HTTP_REQUEST_METHOD {GET, POST, PUT, DELETE};

    /**
     * This method sends a POST request with parameter
     * map and returns the POST response as string.
     * @param urlString
     * @param parameters
     * @return HTTP Response
     */

    public static String sendPost(String urlString, Map<String, String> parameters){
        // With rawBytes false the delegate returns the StringBuilder's text, so this cast cannot
        // fail.
        return (String)sendPost(urlString, parameters, false);
    }

    public static InputStream streamSendPost(String urlString, Map<String, String> parameters){
        // Null timeouts leave the connection's default timeouts unchanged.
        return streamSendPost(urlString, parameters, null, null);
    }

    /**
     * The caller owns the returned stream and must close it. Any failure, including an HTTP error
     * status reported by getInputStream, surfaces as a RuntimeException wrapping an Exception that
     * wraps the cause.
     */
    public static InputStream streamSendPost(String urlString, Map<String, String> parameters, Integer connectTimeout, Integer readTimeout){

        StringBuilder parametersStringBuilder = new StringBuilder();
        DataOutputStream dataOutputStream = null;
        Exception e = null;
        try {
            URL url = null;

            if(parameters != null){
                Set<String> keysSet = parameters.keySet();
                for(String keyString : keysSet){
                    // Every pair gets a leading "&", and the first one is stripped afterwards. For
                    // example, {a=1, b="x y"} builds "&a=1&b=x+y" and ends as "a=1&b=x+y", in the
                    // map's key iteration order.
                    parametersStringBuilder.append("&");
                    parametersStringBuilder.append(URLEncoder.encode(keyString, "UTF-8"));
                    parametersStringBuilder.append("=");
                    parametersStringBuilder.append(URLEncoder.encode(parameters.get(keyString),"UTF-8"));
                }
                // The guard keeps replace from running on an empty builder when the map is empty.
                if(parametersStringBuilder.length() > 0){
                    parametersStringBuilder.replace(0, 1, "");
                }
            }
            url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if(connectTimeout != null){
                conn.setConnectTimeout(connectTimeout);
            }
            if(readTimeout != null){
                conn.setReadTimeout(readTimeout);
            }
            // Output must be enabled before getOutputStream is called. Once the body stream is
            // requested, the connection's default GET is sent as POST.
            conn.setDoOutput(true);
            // The body stream is opened even when there are no parameters, so a POST with an empty
            // body is still sent.
            dataOutputStream = new DataOutputStream(conn.getOutputStream());
            if(parametersStringBuilder.length() > 0){
                dataOutputStream.writeBytes(parametersStringBuilder.toString());
            }
            dataOutputStream.flush();

            return conn.getInputStream();

        }catch(Exception ex){
            // The wrapper is kept in e so that a later close failure in finally can add its frames
            // to the exception already being thrown.
            e = new Exception(ex);
            throw new RuntimeException(e);
        }finally{

            // Only the request body stream is closed here; the response stream returned above
            // stays open for the caller.
            if(dataOutputStream != null){
                try {
                    dataOutputStream.close();
                } catch (Exception e1) {
                    // Add exception stack trace to original exception stack trace
                    if(e != null){
                        // The close-failure frames are appended to e's trace instead of being
                        // thrown, so the original error still propagates. A close failure with no
                        // earlier error is silently ignored.
                        List eStackTraceList = Arrays.asList(e.getStackTrace());
                        eStackTraceList = new ArrayList(eStackTraceList);
                        eStackTraceList.addAll(Arrays.asList(e1.getStackTrace()));
                        e.setStackTrace((StackTraceElement[])eStackTraceList.toArray(new StackTraceElement[]{}));
                    }
                }
            }
        }
        
    }

    /**
     * rawBytes selects the result type: true gives a byte[], false gives a String.
     */
    public static Object sendPost(String urlString, Map<String, String> parameters, boolean rawBytes){
        return sendPost(urlString, parameters, rawBytes, null, null);
    }

    /**
     * Errors from streamSendPost, already RuntimeExceptions, are caught below and wrapped again.
     * They are only thrown after the readers are closed in finally.
     */
    public static Object sendPost(String urlString, Map<String, String> parameters, boolean rawBytes, Integer connectTimeout, Integer readTimeout){
        
        StringBuilder responseBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        BufferedInputStream bufferedInputStream = null;
        byte[] byteArray = null;
        Exception e = null;
        try {

            InputStream inputStream = streamSendPost(urlString, parameters, connectTimeout, readTimeout);

            if(! rawBytes){
                // No charset is passed, so the response is decoded with the platform default
                // charset, unlike the UTF-8 decoding in the general request path.
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                // The response is read one char at a time; the BufferedReader keeps each read from
                // hitting the socket.
                int nextChar = bufferedReader.read();
                while(nextChar != -1){
                    responseBuilder.append((char) nextChar);
                    nextChar = bufferedReader.read();
                }

            }else{
                bufferedInputStream = new BufferedInputStream(inputStream);
                // read returns 0 to 255, or -1 at the end, and each value is boxed as an Integer.
                // The narrowing cast below maps, for example, 200 to (byte) -56, which keeps the
                // same bit pattern.
                List byteArrayList = new ArrayList();
                int nextByte = bufferedInputStream.read();
                while (nextByte != -1){
                    byteArrayList.add(nextByte);
                    nextByte = bufferedInputStream.read();
                }
                byteArray = new byte[byteArrayList.size()];
                for(int i = 0; i < byteArrayList.size(); i++){
                    byteArray[i] = (byte)((Integer)byteArrayList.get(i)).intValue();
                }
            }
        } catch (Exception ex) {
            e = new Exception(ex);
        } finally{
            // Closing the outer reader also closes the connection's input stream it wraps.
            if(bufferedReader != null){
                try {
                    bufferedReader.close();
                } catch (Exception e1) {
                    // Add exception stack trace to original exception stack trace
                    if(e != null){
                        List eStackTraceList = Arrays.asList(e.getStackTrace());
                        eStackTraceList = new ArrayList(eStackTraceList);
                        eStackTraceList.addAll(Arrays.asList(e1.getStackTrace()));
                        e.setStackTrace((StackTraceElement[])eStackTraceList.toArray(new StackTraceElement[]{}));
                    }
                }
            }
            if(bufferedInputStream != null){
                try {
                    bufferedInputStream.close();
                } catch (Exception e1) {
                    // Add exception stack trace to original exception stack trace
                    if(e != null){
                        List eStackTraceList = Arrays.asList(e.getStackTrace());
                        eStackTraceList = new ArrayList(eStackTraceList);
                        eStackTraceList.addAll(Arrays.asList(e1.getStackTrace()));
                        e.setStackTrace((StackTraceElement[])eStackTraceList.toArray(new StackTraceElement[]{}));
                    }
                }
            }
            // Throwing from finally is reached only when the try block failed; on success control
            // falls through to the return below.
            if(e != null){
               throw new RuntimeException(e);
            }
        }
        if(! rawBytes){
            return responseBuilder.toString();
        }else{
            return byteArray;
        }
    }

    /**
     * These overloads pass no credentials and rawBytes false, so the Object result is a String or
     * null.
     */
    public static String sendHTTPRequest(String method, String urlString, String contentType, String data, boolean urlEncode) throws IOException{
        return(String)sendHTTPRequest(method, urlString, contentType, data, urlEncode, null, null, false);
    }

    /**
     * Null is passed for the username, password and extra headers, and only the timeouts are
     * forwarded.
     */
    public static String sendHTTPRequest(String method, String urlString, String contentType, String data, boolean urlEncode, Integer connectTimeout, Integer readTimeout) throws IOException{
        return(String)sendHTTPRequest(method, urlString, contentType, data, urlEncode, null, null, null, false, connectTimeout, readTimeout);
    }

    public static String sendHTTPRequest(String method, String urlString, String contentType, String data, boolean urlEncode, Map<String, String> requestProperties, Integer connectTimeout, Integer readTimeout) throws IOException{
        return(String)sendHTTPRequest(method, urlString, contentType, data, urlEncode, null, null, requestProperties, false, connectTimeout, readTimeout);
    }

    public static String sendHTTPRequest(String method, String urlString, String contentType, String data, boolean urlEncode, Map<String, String> requestProperties) throws IOException{
        return(String)sendHTTPRequest(method, urlString, contentType, data, urlEncode, null, null, requestProperties, false, null, null);
    }

    public static  Object sendHTTPRequest(String method, String urlString, String contentType, String data, boolean urlEncode, String username, String password, boolean rawBytes) throws IOException{
        return sendHTTPRequest(method, urlString, contentType, data, urlEncode, username, password, null, rawBytes);
    }

    public static  Object sendHTTPRequest(String method, String urlString, String contentType, String data, boolean urlEncode, String username, String password, Map<String, String> requestProperties, boolean rawBytes) throws IOException{
        return sendHTTPRequest(method, urlString, contentType, data, urlEncode, username, password, requestProperties, rawBytes, null, null);
    }

    public static  Object sendHTTPRequest(String method, String urlString, String contentType, String data, boolean urlEncode, String username, String password, Map<String, String> requestProperties, boolean rawBytes, Integer connectTimeout, Integer readTimeout) throws IOException{
        
        // equalsIgnoreCase(null) is false, so a null method name also falls through to the null
        // return.
        for(HTTP_REQUEST_METHOD http_request_method : HTTP_REQUEST_METHOD.values()){
            if(http_request_method.toString().equalsIgnoreCase(method)){
                return sendHTTPRequest(http_request_method, urlString, contentType, data, urlEncode, username, password, requestProperties, rawBytes, connectTimeout, readTimeout);
            }
        }
        return null; // if method is invalid, do nothing
    }

    public static String sendHTTPRequest(HTTP_REQUEST_METHOD method, String urlString, String contentType, String data, boolean urlEncode) throws IOException{
        return(String)sendHTTPRequest(method, urlString, contentType, data, urlEncode, null, null, false);
    }

    public static String sendHTTPRequest(HTTP_REQUEST_METHOD method, String urlString, String contentType, String data, boolean urlEncode, Map<String, String> requestProperties) throws IOException{
        return(String)sendHTTPRequest(method, urlString, contentType, data, urlEncode, null, null, requestProperties, false);
    }

    public static Object sendHTTPRequest(HTTP_REQUEST_METHOD method, String urlString, String contentType, String data, boolean urlEncode, String username, String password, boolean rawBytes) throws IOException{
        return sendHTTPRequest(method, urlString, contentType, data, urlEncode, username, password, null, rawBytes);
    }

    /**
     * Null timeouts keep the connection defaults.
     */
    public static InputStream streamSendHTTPRequest(HTTP_REQUEST_METHOD method, String urlString, String contentType, String data, boolean urlEncode, String username, String password, Map<String, String> requestProperties) throws IOException{
        return streamSendHTTPRequest(method, urlString, contentType, data, urlEncode, username, password, requestProperties, null, null);
    }

    /**
     * Headers are set before any stream is requested, because the request is sent once
     * getOutputStream or getInputStream runs. The returned response stream is not closed here, and
     * errors propagate as IOException without being wrapped.
     */
    public static InputStream streamSendHTTPRequest(HTTP_REQUEST_METHOD method, String urlString, String contentType, String data, boolean urlEncode, String username, String password, Map<String, String> requestProperties, Integer connectTimeout, Integer readTimeout) throws IOException{
        
        DataOutputStream dataOutputStream = null;
        try {
            URL url = new URL(urlString);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if(connectTimeout != null){
                connection.setConnectTimeout(connectTimeout);

            }
            if(readTimeout != null){
                connection.setReadTimeout(readTimeout);
            }
            if(contentType != null && contentType.trim().length() > 0){
                connection.setRequestProperty("Content-Type", contentType);
            }
            // These entries are applied after Content-Type, so a Content-Type key in the map
            // replaces the contentType argument.
            if(requestProperties != null && !requestProperties.isEmpty()){
                Iterator<String> keysIterator = requestProperties.keySet().iterator();
                String key;
                while(keysIterator.hasNext()){
                    key = keysIterator.next();
                    connection.setRequestProperty(key, requestProperties.get(key));
                }
            }
            // A null method enum fails here with a NullPointerException, because toString is
            // called on it.
            connection.setRequestMethod(method.toString());
            connection.setDoOutput(true);
            // Credentials are sent only when the username is non-blank and the password is
            // non-null; an empty password is allowed. The Authorization header set here overrides
            // any Authorization entry in requestProperties.
            if(username != null && username.trim().length() > 0 && password != null){
                // getBytes() without a charset encodes the credentials with the platform default.
                byte[] userNamePasswordBytes = (username + ":" + password).getBytes();
                try {
                    // Commons Codec is resolved through the enum's class loader and its static
                    // encodeBase64String is invoked with a null target. For example, "u:p" encodes
                    // to "dTpw". Each reflective failure is rethrown as an IOException.
                    String encoding = (String)method.getClass().getClassLoader().loadClass("org.apache.commons.codec.binary.Base64").getMethod("encodeBase64String", new Class[]{byte[].class}).invoke(null, new Object[]{userNamePasswordBytes});
                    connection.setRequestProperty("Authorization", "Basic " + encoding);
                } catch (IllegalAccessException ex) {
                    throw new IOException(ex);
                } catch (InvocationTargetException ex) {
                    throw new IOException(ex);
                } catch (NoSuchMethodException ex) {
                    throw new IOException(ex);
                }  catch (ClassNotFoundException ex) {
                    throw new IOException(ex);
                }
            }

            // The body stream is only opened for non-empty data, so a null or empty body sends no
            // output.
            if(data != null && data.length() > 0){
                dataOutputStream = new DataOutputStream(connection.getOutputStream());

                // The whole payload is URL-encoded as one value, separators included, so "a=b" is
                // sent as "a%3Db". The encoder's output is ASCII, so writeBytes does not lose any
                // bits.
                if(urlEncode){
                    dataOutputStream.writeBytes(URLEncoder.encode(data, "UTF-8"));

                }else{
                    // Without encoding, the data is sent as raw UTF-8 bytes.
                    dataOutputStream.write(data.getBytes("UTF-8"));
                }
                dataOutputStream.flush();
            }
            return connection.getInputStream();
        }finally{
            if(dataOutputStream != null){
                // The request body stream is closed even when reading the response fails; a close
                // failure replaces any earlier exception.
                dataOutputStream.close();
            }
        }
    }

    public static Object sendHTTPRequest(HTTP_REQUEST_METHOD method, String urlString, String contentType, String data, boolean urlEncode, String username, String password, Map<String, String> requestProperties, boolean rawBytes) throws IOException{
        return sendHTTPRequest(method, urlString, contentType, data, urlEncode, username, password, requestProperties, rawBytes, null, null);
    }

    /**
     * The body is decoded as UTF-8 text or collected as bytes, and all streams are closed in
     * finally before the result is returned. Any IOException reaches the caller unchanged.
     */
    public static Object sendHTTPRequest(HTTP_REQUEST_METHOD method, String urlString, String contentType, String data, boolean urlEncode, String username, String password, Map<String, String> requestProperties, boolean rawBytes, Integer connectionTimeout, Integer readTimeout) throws IOException{
        

        // The initial "" is returned only in text mode; in byte mode the byte array is returned
        // instead.
        String responseString = "";
        InputStream content = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        BufferedInputStream bufferedInputStream = null;
        // The bytes are gathered as boxed Integers because the response length is unknown until
        // the stream ends.
        List byteArrayList = null;
        byte[] byteArray = null;
        try {
            content = streamSendHTTPRequest(method, urlString, contentType, data, urlEncode, username, password, requestProperties, connectionTimeout, readTimeout);
            if(! rawBytes){
                inputStreamReader = new InputStreamReader(content, "UTF-8");
                bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder= new StringBuilder();

                int nextChar;
                while((nextChar = bufferedReader.read()) != -1){
                    stringBuilder.append((char) nextChar);
                }
                responseString = stringBuilder.toString();

            }else{
                bufferedInputStream = new BufferedInputStream(content);
                byteArrayList = new ArrayList();
                int nextByte = bufferedInputStream.read();
                while (nextByte != -1){
                    byteArrayList.add(nextByte);
                    nextByte = bufferedInputStream.read();
                }
                byteArray = new byte[byteArrayList.size()];
                for(int i = 0; i < byteArrayList.size(); i++){
                    // Each value from 0 to 255 is narrowed to a signed byte with the same bits.
                    byteArray[i] = (byte)((Integer)byteArrayList.get(i)).intValue();
                }
            }
        } finally{
            
            // The reader wrappers are closed before the raw content stream they wrap.
            if(inputStreamReader != null){
                inputStreamReader.close();
            }
            if(bufferedReader != null){
                bufferedReader.close();
            }
            if(bufferedInputStream != null){
                bufferedInputStream.close();
            }
            if(content != null){
                content.close();
            }
        }
        if(! rawBytes){
            return responseString;
        }else{
            return byteArray;
        }

    }

/**
 * With all options null, no client policy is created and the CXF client keeps its default
 * transport settings.
 */
public static Object[] callWebServiceMethod(String wsdl, String methodName, Object[] args) throws ClassNotFoundException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, InstantiationException{
            return callWebServiceMethod(wsdl, methodName, args, null, null, null);
        }

        /**
         * A new dynamic CXF client is built from the WSDL on every call, entirely through
         * reflection, so CXF is only needed on the classpath when this method runs. The reflective
         * exceptions propagate as declared, and any exception thrown by the service call arrives
         * wrapped in an InvocationTargetException.
         */
        public static Object[] callWebServiceMethod(String wsdl, String methodName, Object[] args, Long connectionTimeout, Long receiveTimeout, Boolean allowChunking) throws ClassNotFoundException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, InstantiationException{
            Object jaxWsDynamicClientFactory = HttpManager.class.getClassLoader().loadClass("org.apache.cxf.jaxws.endpoint.dynamic.JaxWsDynamicClientFactory").getMethod("newInstance").invoke(null);
            Object clientInstance = HttpManager.class.getClassLoader().loadClass("org.apache.cxf.jaxws.endpoint.dynamic.JaxWsDynamicClientFactory").getMethod("createClient", new Class[]{String.class}).invoke(jaxWsDynamicClientFactory, new Object[]{wsdl});

            // A transport policy is created only when at least one option is given. Options that
            // are still null keep the policy's own defaults.
            if(connectionTimeout != null || receiveTimeout != null || allowChunking != null){
                Class httpClientPolicyClass = HttpManager.class.getClassLoader().loadClass("org.apache.cxf.transports.http.configuration.HTTPClientPolicy");
                Object httpClientPolicy = httpClientPolicyClass.newInstance();
                if(connectionTimeout != null){
                    // Method.invoke unboxes the Long argument to match the primitive long
                    // parameter.
                    httpClientPolicyClass.getMethod("setConnectionTimeout", new Class[]{long.class}).invoke(httpClientPolicy, new Object[]{connectionTimeout});
                }
                if(receiveTimeout != null){
                    httpClientPolicyClass.getMethod("setReceiveTimeout", new Class[]{long.class}).invoke(httpClientPolicy, new Object[]{receiveTimeout});
                }
                if(allowChunking != null){
                    httpClientPolicyClass.getMethod("setAllowChunking", new Class[]{boolean.class}).invoke(httpClientPolicy, new Object[]{allowChunking});
                }
                // The policy is attached to the client's conduit, which is looked up through the
                // Client interface and then cast to HTTPConduit through reflection.
                Object conduitInstance = HttpManager.class.getClassLoader().loadClass("org.apache.cxf.endpoint.Client").getMethod("getConduit").invoke(clientInstance);
                HttpManager.class.getClassLoader().loadClass("org.apache.cxf.transport.http.HTTPConduit").getMethod("setClient", new Class[]{httpClientPolicyClass}).invoke(conduitInstance, new Object[]{httpClientPolicy});
            }
            // Client.invoke takes an operation name and an Object array of arguments. Its Object[]
            // result holds the operation's return values.
            return (Object[])HttpManager.class.getClassLoader().loadClass("org.apache.cxf.endpoint.Client").getMethod("invoke", new Class[]{String.class, Object[].class}).invoke(clientInstance, new Object[]{methodName, args});

        }

}
