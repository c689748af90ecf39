/*
 * Wraps the Storefront cart mutations and the cart query as RxJava Singles that emit the resulting
 * Storefront.Cart. Each public method builds a request with Storefront.mutation or
 * Storefront.query and the directive from GetConfigHandlerNew. It hands the GraphClient call to
 * ObservableQueries, unwraps its own payload, and turns user errors into a ClientException in a
 * private result helper before mapping to the cart. Every request subscribes on Schedulers.io, so
 * the network work starts off the subscribing thread. The only shared state is the GraphClient
 * given to the constructor.
 */
package ecommerce.privaza.shopify.buy3.repository;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.buy3.ObservableQueries;
import ecommerce.privaza.shopify.buy3.convert.Preconditions;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;

import io.reactivex.SingleSource;

import java.util.List;

public final class CartApi {

  /**
   * Used by every request this class builds; the constructor rejects null, so the methods never
   * check it again.
   */
  private final GraphClient graphClient;

  public CartApi(final GraphClient graphClient) {
    this.graphClient = Preconditions.checkNotNull(graphClient, "graphClient == null");
  }

  /**
   * Creates a cart from input and emits it; queryDef chooses which fields of the create payload
   * the server returns.
   */
  public io.reactivex.Single<Storefront.Cart> createCart(Storefront.CartInput input, Storefront.CartCreatePayloadQueryDefinition queryDef) {
    Preconditions.checkNotNull(input, "input == null");
    Preconditions.checkNotNull(queryDef, "query == null");

    // Steps run in order: send the mutation, take its cartCreate payload, fail on user errors,
    // then take the cart. A null cart after the check ends the Single with an error, because
    // RxJava's map does not accept a null result.
    return ObservableQueries.mutation(graphClient.mutateGraph(Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
            mutationQuery -> addCartCreateQuery(input, queryDef, mutationQuery))))
            .map(Storefront.Mutation::getCartCreate)
            .flatMap(payload -> cartCreateResult(payload))
            .map(Storefront.CartCreatePayload::getCart)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io());
  }

  private static void addCartCreateQuery(final Storefront.CartInput input,
                                         final Storefront.CartCreatePayloadQueryDefinition queryDef,
                                         Storefront.MutationQuery mutationQuery) {
    // The builder gets the input through an arguments callback rather than as a direct parameter,
    // so setCartCreateInput fills it when the query is built.
    mutationQuery.cartCreate(args -> setCartCreateInput(input, args), queryDef);
  }

  private static void setCartCreateInput(final Storefront.CartInput input, Storefront.MutationQuery.CartCreateArguments args) {
    args.input(input);
  }


  private static SingleSource<Storefront.CartCreatePayload> cartCreateResult(
          Storefront.CartCreatePayload offlinePayload) {
    // Any user error fails the whole call, even if a cart came back. Example: two user errors give
    // one ClientException holding both messages, mapped by Preconditions.mapItems, and getCart is
    // never reached.
    return !offlinePayload.getUserErrors().isEmpty() ?
            io.reactivex.Single.error(
                    new ClientException(Preconditions.mapItems(offlinePayload.getUserErrors(), Storefront.CartUserError::getMessage)))
            : io.reactivex.Single.just(offlinePayload);
  }

  /**
   * Adds lines to the cart named by cartId and emits the updated cart.
   */
  public io.reactivex.Single<Storefront.Cart> addLines(final List<Storefront.CartLineInput> lines, final String cartId,
                               Storefront.CartLinesAddPayloadQueryDefinition queryDef) {
    // Only cartId and queryDef are checked here; lines goes into the mutation unchecked.
    Preconditions.checkNotNull(cartId, "input == null");
    Preconditions.checkNotNull(queryDef, "query == null");

    // Because of the rule in cartLinesAddResult, a payload with user errors but a non-null cart
    // succeeds with that cart, and those error messages are not passed on to the caller.
    return ObservableQueries.mutation(graphClient.mutateGraph(Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
            mutationQuery -> addCartLinesQuery(cartId, lines, queryDef, mutationQuery))))
            .map(Storefront.Mutation::getCartLinesAdd)
            .flatMap(payload -> cartLinesAddResult(payload))
            .map(Storefront.CartLinesAddPayload::getCart)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io());
  }

  private static void addCartLinesQuery(String cartId, List<Storefront.CartLineInput> lines, Storefront.CartLinesAddPayloadQueryDefinition queryDef,
                                        Storefront.MutationQuery mutationQuery) {
    // The plain id string is wrapped in an ID each time; no prefix is added, so the caller must
    // supply the full cart id.
    mutationQuery.cartLinesAdd(new ID(cartId), lines, queryDef);
  }

  // User errors only fail the call when no cart came back with them.
  private static SingleSource<Storefront.CartLinesAddPayload> cartLinesAddResult(Storefront.CartLinesAddPayload payload) {
    return !payload.getUserErrors().isEmpty() && payload.getCart() == null ?
            io.reactivex.Single.error(
                    new ClientException(Preconditions.mapItems(payload.getUserErrors(), Storefront.CartUserError::getMessage)))
            : io.reactivex.Single.just(payload);
  }

  /**
   * Changes existing cart lines, such as their quantities, and emits the updated cart; it uses the
   * same pipeline as addLines.
   */
  public io.reactivex.Single<Storefront.Cart> updateLines(final List<Storefront.CartLineUpdateInput> lines, final String cartId,
                                  Storefront.CartLinesUpdatePayloadQueryDefinition queryDef) {
    Preconditions.checkNotNull(cartId, "input == null");
    Preconditions.checkNotNull(queryDef, "query == null");

    return ObservableQueries.mutation(graphClient.mutateGraph(Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
            mutationQuery -> updateCartLinesQuery(cartId, lines, queryDef, mutationQuery))))
            .map(Storefront.Mutation::getCartLinesUpdate)
            .flatMap(payload -> cartLinesUpdateResult(payload))
            .map(Storefront.CartLinesUpdatePayload::getCart)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io());
  }

  private static void updateCartLinesQuery(String cartId, List<Storefront.CartLineUpdateInput> lines,
                                           Storefront.CartLinesUpdatePayloadQueryDefinition queryDef,
                                           Storefront.MutationQuery mutationQuery) {
    mutationQuery.cartLinesUpdate(new ID(cartId), lines, queryDef);
  }

  private static SingleSource<Storefront.CartLinesUpdatePayload> cartLinesUpdateResult(Storefront.CartLinesUpdatePayload payload) {
    // Unlike the add-lines check, any user error fails the call here, whether or not a cart came
    // back.
    return !payload.getUserErrors().isEmpty() ?
            io.reactivex.Single.error(
                    new ClientException(Preconditions.mapItems(payload.getUserErrors(), Storefront.CartUserError::getMessage)))
            : io.reactivex.Single.just(payload);
  }

  /**
   * Removes the lines whose ids are in lineIds and emits the cart that results.
   */
  public io.reactivex.Single<Storefront.Cart> removeLines(final String cartId, final List<ID> lineIds,
                                  Storefront.CartLinesRemovePayloadQueryDefinition queryDef) {
    Preconditions.checkNotNull(cartId, "cartId == null");
    Preconditions.checkNotNull(queryDef, "query == null");

    return ObservableQueries.mutation(graphClient.mutateGraph(Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
            mutationQuery -> removeCartLinesQuery(cartId, lineIds, queryDef, mutationQuery))))
            .map(Storefront.Mutation::getCartLinesRemove)
            .flatMap(payload -> cartLinesRemoveResult(payload))
            .map(Storefront.CartLinesRemovePayload::getCart)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io());
  }

  private static void removeCartLinesQuery(String cartId, List<ID> lineIds, Storefront.CartLinesRemovePayloadQueryDefinition queryDef,
                                           Storefront.MutationQuery mutationQuery) {
    mutationQuery.cartLinesRemove(new ID(cartId), lineIds, queryDef);
  }

  private static SingleSource<Storefront.CartLinesRemovePayload> cartLinesRemoveResult(Storefront.CartLinesRemovePayload payload) {
    // Any user error turns into a ClientException; with none, the payload passes on so its cart
    // can be emitted.
    return !payload.getUserErrors().isEmpty() ?
            io.reactivex.Single.error(
                    new ClientException(Preconditions.mapItems(payload.getUserErrors(), Storefront.CartUserError::getMessage)))
            : io.reactivex.Single.just(payload);
  }

  /**
   * Sends discountCodes for the cart and emits the cart the server returns.
   */
  public io.reactivex.Single<Storefront.Cart> updateDiscountCodes(
          final String cartId,
          final List<String> discountCodes,
          Storefront.CartDiscountCodesUpdatePayloadQueryDefinition queryDef) {
    Preconditions.checkNotNull(cartId, "cartId == null");
    Preconditions.checkNotNull(queryDef, "query == null");

    return ObservableQueries.mutation(graphClient.mutateGraph(Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
            mutationQuery -> updateDiscountCodesQuery(cartId, discountCodes, queryDef, mutationQuery))))
            .map(Storefront.Mutation::getCartDiscountCodesUpdate)
            .flatMap(payload -> discountCodesUpdateResult(payload))
            .map(Storefront.CartDiscountCodesUpdatePayload::getCart)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io());
  }

  private static void updateDiscountCodesQuery(final String cartId, final List<String> discountCodes, Storefront.CartDiscountCodesUpdatePayloadQueryDefinition queryDef, Storefront.MutationQuery mutationQuery) {
    // The codes go in through an arguments callback, as in cart creation, while the cart id is a
    // direct parameter.
    mutationQuery.cartDiscountCodesUpdate(new ID(cartId), args -> setDiscountCodesArgs(discountCodes, args), queryDef);
  }

  private static void setDiscountCodesArgs(List<String> discountCodes, Storefront.MutationQuery.CartDiscountCodesUpdateArguments args) {
    args.discountCodes(discountCodes);
  }

  private static SingleSource<Storefront.CartDiscountCodesUpdatePayload> discountCodesUpdateResult(Storefront.CartDiscountCodesUpdatePayload payload) {
    return !payload.getUserErrors().isEmpty() ?
            io.reactivex.Single.error(
                    new ClientException(Preconditions.mapItems(payload.getUserErrors(), Storefront.CartUserError::getMessage)))
            : io.reactivex.Single.just(payload);
  }

  /**
   * Attaches buyerIdentity to the cart and emits the cart the server returns.
   */
  public io.reactivex.Single<Storefront.Cart> updateBuyerIdentity(final String cartId,
                                          final Storefront.CartBuyerIdentityInput buyerIdentity,
                                          Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition queryDef) {
    Preconditions.checkNotNull(cartId, "cartId == null");
    Preconditions.checkNotNull(queryDef, "query == null");

    return ObservableQueries.mutation(graphClient.mutateGraph(Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
            mutationQuery -> updateBuyerIdentityQuery(cartId, buyerIdentity, queryDef, mutationQuery))))
            .map(Storefront.Mutation::getCartBuyerIdentityUpdate)
            .flatMap(payload -> buyerIdentityUpdateResult(payload))
            .map(Storefront.CartBuyerIdentityUpdatePayload::getCart)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io());
  }

  private static void updateBuyerIdentityQuery(String cartId, Storefront.CartBuyerIdentityInput buyerIdentity, Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition queryDef, Storefront.MutationQuery mutationQuery) {
    mutationQuery.cartBuyerIdentityUpdate(new ID(cartId), buyerIdentity, queryDef);
  }

  private static SingleSource<Storefront.CartBuyerIdentityUpdatePayload> buyerIdentityUpdateResult(Storefront.CartBuyerIdentityUpdatePayload payload) {
    // Same rule as the other mutations: a non-empty user error list fails the Single with those
    // messages.
    return !payload.getUserErrors().isEmpty() ?
            io.reactivex.Single.error(
                    new ClientException(Preconditions.mapItems(payload.getUserErrors(), Storefront.CartUserError::getMessage)))
            : io.reactivex.Single.just(payload);
  }

  /**
   * Reads a cart by id. No user-error check applies to queries; an unknown id gives a null cart from
   * getCart, which the map refuses, so the Single ends with an error (CartManager.refreshCart then
   * creates a cart as it does for no cart).
   */
  public io.reactivex.Single<Storefront.Cart> getCart(final String cartId,
                                     Storefront.CartQueryDefinition queryDef) {
    Preconditions.checkNotNull(cartId, "cartId == null");
    Preconditions.checkNotNull(queryDef, "query == null");

    return ObservableQueries.query(graphClient.queryGraph(Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
            queryRootQuery -> getCartQuery(cartId, queryDef, queryRootQuery))))
            .map(Storefront.QueryRoot::getCart)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io());
  }

  private static void getCartQuery(String cartId, Storefront.CartQueryDefinition queryDef, Storefront.QueryRootQuery queryRootQuery) {
    // A query, not a mutation, so there is no payload or user error list, only the cart field of
    // the query root.
    queryRootQuery.cart(new ID(cartId), queryDef);
  }

}
