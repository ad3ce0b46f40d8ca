/*
 * Stand-in for RxHttp's generated RxHttpFormParam (see RxHttp): a POST whose params go as a form body.
 */
package rxhttp;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class RxHttpFormParam extends RxHttp<RxHttpFormParam> {
    RxHttpFormParam(String url, Object... formatArgs) {
        super(url, formatArgs);
    }

    @Override
    Request buildRequest(HttpUrl target) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        return new Request.Builder().url(target).post(body.build()).build();
    }
}
