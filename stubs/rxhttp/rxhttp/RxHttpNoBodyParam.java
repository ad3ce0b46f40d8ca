/*
 * Stand-in for RxHttp's generated RxHttpNoBodyParam (see RxHttp): a GET whose params go in the query.
 */
package rxhttp;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class RxHttpNoBodyParam extends RxHttp<RxHttpNoBodyParam> {
    RxHttpNoBodyParam(String url, Object... formatArgs) {
        super(url, formatArgs);
    }

    @Override
    Request buildRequest(HttpUrl target) {
        HttpUrl.Builder url = target.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.addQueryParameter(param.getKey(), param.getValue());
        }
        return new Request.Builder().url(url.build()).build();
    }
}
