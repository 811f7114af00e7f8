/*
 * Builds each Connection with a transport chosen by useFramedCodec: ParallelConnectStrategy when
 * true, SimpleConnectStrategy when false. A ConnStats listener is added first, then the given
 * listeners in list order. A null list adds only ConnStats.
 */
package connection.client.config;

import app.conn.core.ConnFactory;
import app.conn.core.Connection;
import net.milevio.ConnStats;
import net.renvatec.ConnListener;
import app.conn.strategy.ParallelConnectStrategy;
import app.conn.strategy.SimpleConnectStrategy;

import java.util.List;

public class HandlerChainFactory implements ConnFactory {

    public final boolean useFramedCodec;


    public HandlerChainFactory(boolean useFramedCodec) {
        this.useFramedCodec = useFramedCodec;
    }

    @Override
    public Connection create(List<ConnListener> listeners) {
        final Connection pipeline = new Connection();
        pipeline.setTransport(useFramedCodec ? new ParallelConnectStrategy() : new SimpleConnectStrategy());
        pipeline.addListener(new ConnStats("Connection"));
        if (listeners != null) {
            for (ConnListener observer : listeners) {
                pipeline.addListener(observer);
            }
        }
        return pipeline;
    }

}
