/*
 * Wraps Storefront GraphCalls as RxJava Singles. Subscribing to query or mutation enqueues the
 * call, and the enqueue callback emits the GraphResponse on success or the call's error on
 * failure. responseMapper then flatMaps each response through resolveResponse, which passes the
 * data on or turns GraphQL errors into a RuntimeException, unless the data carries a Cart under
 * "node". firstOrError turns the first result into the Single, and disposing the Single cancels
 * the GraphCall through the emitter's cancellable.
 */
package ecommerce.privaza.shopify.buy3;

import com.shopify.buy3.GraphCall;
import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.Error;

import java.util.List;

import ecommerce.privaza.shopify.buy3.util.CollectionUtils;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Wraps Shopify Storefront GraphCalls as RxJava Observables that emit the response data or fail
 * with the GraphQL errors; query and mutation hand the first value on as a Single.
 */
public final class ObservableQueries {

    /**
     * Nothing is enqueued until subscription, and each subscription binds the same GraphCall
     * instance again. Once the first item arrives, firstOrError disposes upstream, which also runs
     * the cancellable on the finished call.
     */
    public static Single<Storefront.QueryRoot> query(
            final GraphCall<Storefront.QueryRoot> queryCall) {
        return Observable.create(new ObservableOnSubscribe<GraphResponse<Storefront.QueryRoot>>() {
            @Override
            public void subscribe(ObservableEmitter<GraphResponse<Storefront.QueryRoot>> emitter) throws Exception {
                bindQuery(queryCall, emitter);
            }
        }).compose(ObservableQueries.<Storefront.QueryRoot>responseMapper()).firstOrError();
    }

    /**
     * The cancellable is set before the call is enqueued, so disposing at any point after
     * subscribe reaches queryCall.cancel().
     */
    private static void bindQuery(GraphCall queryCall,
                                  final ObservableEmitter emitter) {
        emitter.setCancellable(new Cancellable(){
            @Override
            public void cancel() {
                queryCall.cancel();
            }
        });

        queryCall.enqueue(new Function1<GraphCallResult, Unit>() {
            @Override
            public Unit invoke(GraphCallResult result) {
                return handleQueryResult(emitter, result);
            }
        });
    }

    /**
     * A result that is not Success is cast to Failure. The disposal check drops results that
     * arrive after the subscriber has gone. It returns Unit.INSTANCE because the Kotlin Function1
     * callback must return a value.
     */
    private static Unit handleQueryResult(ObservableEmitter emitter, GraphCallResult result) {
        if (result instanceof GraphCallResult.Success) {
            if (!emitter.isDisposed()) {
                emitter.onNext(((GraphCallResult.Success) result).getResponse());
            }
        } else {
            if (!emitter.isDisposed()) {
                emitter.onError(((GraphCallResult.Failure) result).getError());
            }
        }

        return Unit.INSTANCE;
    }

    /**
     * Works like query, but for Storefront.Mutation.
     */
    public static Single<Storefront.Mutation> mutation(
            final GraphCall<Storefront.Mutation> mutationCall) {
        return Observable.create(new ObservableOnSubscribe<GraphResponse<Storefront.Mutation>>() {
            @Override
            public void subscribe(ObservableEmitter<GraphResponse<Storefront.Mutation>> emitter) throws Exception {
                bindMutation(mutationCall, emitter);
            }
        }).compose(ObservableQueries.<Storefront.Mutation>responseMapper()).firstOrError();
    }

    /**
     * Works like bindQuery: the cancellable is set first, then the call is enqueued.
     */
    private static void bindMutation(GraphCall mutationCall,
                                     final ObservableEmitter emitter) {
        emitter.setCancellable(new Cancellable(){
            @Override
            public void cancel() {
                mutationCall.cancel();
            }
        });

        mutationCall.enqueue(new Function1<GraphCallResult, Unit>() {
            @Override
            public Unit invoke(GraphCallResult result) {
                return handleMutationResult(emitter, result);
            }
        });
    }

    /**
     * Does the same as handleQueryResult, but checks for disposal once at the top instead of in
     * each branch.
     */
    private static Unit handleMutationResult(ObservableEmitter emitter, GraphCallResult result) {
        if (emitter.isDisposed()) return Unit.INSTANCE;

        if (result instanceof GraphCallResult.Success) {
            emitter.onNext(((GraphCallResult.Success) result).getResponse());
        } else {
            emitter.onError(((GraphCallResult.Failure) result).getError());
        }

        return Unit.INSTANCE;
    }

    /**
     * Uses raw types so it can serve any response type. Each GraphResponse becomes the inner
     * observable from resolveResponse, so an error response reaches subscribers as onError and not
     * as an item.
     */
    private static ObservableSource toResponseObservable(Observable observable){
        return observable.flatMap(new Function<GraphResponse, ObservableSource>() {
            @Override
            public ObservableSource apply(GraphResponse response) throws Exception {
                return resolveResponse(response);
            }
        });
    }

    /**
     * Adds generic typing so query and mutation can share the same mapping through compose.
     */
    private static <T extends AbstractResponse<T>> ObservableTransformer<GraphResponse<T>, T> responseMapper() {
        return new ObservableTransformer<GraphResponse<T>, T>() {
            @Override
            public ObservableSource<T> apply(Observable<GraphResponse<T>> upstream) {
                return toResponseObservable(upstream);
            }
        };
    }

    /**
     * response.getHasErrors() marks a response with errors; their messages are joined one per line, e.g. two
     * errors "A" and "B" give "A\nB\n".
     */
    private static ObservableSource resolveResponse(GraphResponse response) {
        if (response.getHasErrors()) {
            List<Error> errors = response.getErrors();

            // The fold starts from an empty StringBuilder and passes it through appendErrorMessage
            // once for each error, in list order.
            String errorMessage = ((StringBuilder) CollectionUtils.fold(new StringBuilder(), errors, new Function2<StringBuilder, Error, StringBuilder>() {
                @Override
                public StringBuilder invoke(StringBuilder builder, Error error) {
                    return appendErrorMessage(builder, error);
                }
            })).toString();

            // Any exception while reading the raw data map falls back to the error carrying the
            // joined messages.
            try {
                // A response carrying a cart node is still delivered despite its errors.
                Object node = response.getData() != null ? (response.getData().responseData.containsKey("node") ? response.getData().responseData.get("node") : null) : null;

                // The instanceof check also excludes null. Any other data shape with errors fails
                // with the joined messages.
                return node != null && node instanceof Storefront.Cart ?
                        Observable.just(response.getData()) : Observable.error(new RuntimeException(errorMessage));
            } catch (Exception e) {

                return Observable.error(new RuntimeException(errorMessage));
            }

        } else {
            return Observable.just(response.getData());
        }
    }

    /**
     * Every message gets a trailing newline, the last one too.
     */
    private static StringBuilder appendErrorMessage(StringBuilder builder, Error error) {
        builder.append(error.message());
        builder.append("\n");
        return builder;
    }
}
