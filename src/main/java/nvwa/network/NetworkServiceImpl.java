/*
 * Network service whose init stores the given Context in the static AppContext holder; it keeps
 * one HTTP interceptor, replaced on each set, for callers to read back.
 */
package nvwa.network;

import android.content.Context;

import com.obronix.common.network.api.HttpInterceptor;
import com.obronix.common.network.api.NvwaNetworkService;

import nvwa.context.AppContext;

public class NetworkServiceImpl implements NvwaNetworkService {
  public HttpInterceptor httpInterceptor;

  @Override
  public void init(Context context) {
    AppContext.setContext(context);
  }

  @Override
  public void setHttpInterceptor(HttpInterceptor interceptor) {
    httpInterceptor = interceptor;
  }

  @Override
  public HttpInterceptor getHttpInterceptor() {
    return httpInterceptor;
  }
}
