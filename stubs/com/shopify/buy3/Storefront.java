// Stand-in for the Mobile Buy SDK's Storefront class: the Storefront API types the app's code uses. Written by storefront_gen.py from storefront.spec.
package com.shopify.buy3;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.Arguments;
import com.shopify.graphql.support.Directive;
import com.shopify.graphql.support.ID;
import com.shopify.graphql.support.Input;
import com.shopify.graphql.support.Query;
import com.shopify.graphql.support.SchemaViolationError;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Storefront {
    public static QueryRootQuery query(QueryRootQueryDefinition queryDef) {
        return query(Collections.<Directive>emptyList(), queryDef);
    }

    /** The query text is "query @directive ... {fields}", or "{fields}" when there are no directives. */
    public static QueryRootQuery query(List<? extends Directive> directives, QueryRootQueryDefinition queryDef) {
        StringBuilder queryString = new StringBuilder();
        if (!directives.isEmpty()) {
            queryString.append("query");
            for (Directive directive : directives) {
                queryString.append(' ').append(directive);
            }
        }
        queryString.append('{');
        QueryRootQuery query = new QueryRootQuery(queryString);
        queryDef.define(query);
        queryString.append('}');
        return query;
    }

    public static MutationQuery mutation(MutationQueryDefinition queryDef) {
        return mutation(Collections.<Directive>emptyList(), queryDef);
    }

    public static MutationQuery mutation(List<? extends Directive> directives, MutationQueryDefinition queryDef) {
        StringBuilder queryString = new StringBuilder("mutation");
        for (Directive directive : directives) {
            queryString.append(' ').append(directive);
        }
        queryString.append('{');
        MutationQuery query = new MutationQuery(queryString);
        queryDef.define(query);
        queryString.append('}');
        return query;
    }

    /** @inContext(country: ...): prices and availability as seen from that country. */
    public static class InContextDirective extends Directive {
        private CountryCode country;

        public InContextDirective() {
            super("inContext");
        }

        public CountryCode getCountry() {
            return country;
        }

        public InContextDirective setCountry(CountryCode country) {
            this.country = country;
            return this;
        }

        protected void appendArguments(StringBuilder builder) {
            if (country != null) {
                builder.append("country:").append(country);
            }
        }
    }

    /** The field a reply key stands for: "price__sale" (aliased with withAlias("sale")) stands for "price". */
    static String fieldName(String key) {
        int alias = key.indexOf(Query.ALIAS_SUFFIX_SEPARATOR, 1);
        return alias > 0 ? key.substring(0, alias) : key;
    }

    interface ElementReader<T> {
        T read(JsonElement element) throws SchemaViolationError;
    }

    static <T> List<T> readList(JsonElement value, String key, ElementReader<T> reader) throws SchemaViolationError {
        if (!value.isJsonArray()) {
            throw new SchemaViolationError(null, key, value);
        }
        JsonArray array = value.getAsJsonArray();
        List<T> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.isJsonNull() ? null : reader.read(element));
        }
        return list;
    }

    public interface AttributeQueryDefinition {
        void define(AttributeQuery _queryBuilder);
    }

    public static class AttributeQuery extends Query<AttributeQuery> {
        AttributeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public AttributeQuery key() {
            startField("key");
            return this;
        }

        public AttributeQuery value() {
            startField("value");
            return this;
        }
    }


    public static class Attribute extends AbstractResponse<Attribute> {
        public Attribute(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "key": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "value": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "Attribute";
        }

        public String getKey() {
            return (String) get("key");
        }

        public String getValue() {
            return (String) get("value");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public static class AttributeInput implements Serializable {
        private String key;
        private String value;

        public AttributeInput(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public AttributeInput setKey(String key) {
            this.key = key;
            return this;
        }

        public String getValue() {
            return value;
        }

        public AttributeInput setValue(String value) {
            this.value = value;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            String separator = "";
            _queryBuilder.append('{');
            _queryBuilder.append(separator);
            separator = ",";
            _queryBuilder.append("key:");
            if (key != null) {
                Query.appendQuotedString(_queryBuilder, key.toString());
            } else {
                _queryBuilder.append("null");
            }
            _queryBuilder.append(separator);
            separator = ",";
            _queryBuilder.append("value:");
            if (value != null) {
                Query.appendQuotedString(_queryBuilder, value.toString());
            } else {
                _queryBuilder.append("null");
            }
            _queryBuilder.append('}');
        }
    }


    public interface BaseCartLineQueryDefinition {
        void define(BaseCartLineQuery _queryBuilder);
    }

    public static class BaseCartLineQuery extends Query<BaseCartLineQuery> {
        BaseCartLineQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("__typename");
        }

        public BaseCartLineQuery id() {
            startField("id");
            return this;
        }

        public BaseCartLineQuery merchandise(MerchandiseQueryDefinition queryDef) {
            startField("merchandise");
            _queryBuilder.append('{');
            queryDef.define(new MerchandiseQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public BaseCartLineQuery quantity() {
            startField("quantity");
            return this;
        }

        public BaseCartLineQuery attributes(AttributeQueryDefinition queryDef) {
            startField("attributes");
            _queryBuilder.append('{');
            queryDef.define(new AttributeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public BaseCartLineQuery discountAllocations(CartDiscountAllocationQueryDefinition queryDef) {
            startField("discountAllocations");
            _queryBuilder.append('{');
            queryDef.define(new CartDiscountAllocationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public BaseCartLineQuery sellingPlanAllocation(SellingPlanAllocationQueryDefinition queryDef) {
            startField("sellingPlanAllocation");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanAllocationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public BaseCartLineQuery cost(CartLineCostQueryDefinition queryDef) {
            startField("cost");
            _queryBuilder.append('{');
            queryDef.define(new CartLineCostQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public BaseCartLineQuery onCartLine(CartLineQueryDefinition queryDef) {
            startInlineFragment("CartLine");
            queryDef.define(new CartLineQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public interface BaseCartLine {
        String getGraphQlTypeName();

        ID getId();

        Merchandise getMerchandise();

        Integer getQuantity();

        List<Attribute> getAttributes();

        List<CartDiscountAllocation> getDiscountAllocations();

        SellingPlanAllocation getSellingPlanAllocation();

        CartLineCost getCost();
    }

    public static class UnknownBaseCartLine extends AbstractResponse<UnknownBaseCartLine> implements BaseCartLine {
        public UnknownBaseCartLine(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "merchandise": {
                        responseData.put(key, value.isJsonNull() ? null : UnknownMerchandise.create(jsonAsObject(value, key)));
                        break;
                    }
                    case "quantity": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsInteger(value, key));
                        break;
                    }
                    case "attributes": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new Attribute(jsonAsObject(element, key))));
                        break;
                    }
                    case "discountAllocations": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> UnknownCartDiscountAllocation.create(jsonAsObject(element, key))));
                        break;
                    }
                    case "sellingPlanAllocation": {
                        responseData.put(key, value.isJsonNull() ? null : new SellingPlanAllocation(jsonAsObject(value, key)));
                        break;
                    }
                    case "cost": {
                        responseData.put(key, value.isJsonNull() ? null : new CartLineCost(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public static BaseCartLine create(JsonObject fields) throws SchemaViolationError {
            String typeName = fields.has("__typename") ? fields.get("__typename").getAsString() : "";
            switch (typeName) {
                case "CartLine": return new CartLine(fields);
                default: return new UnknownBaseCartLine(fields);
            }
        }

        public String getGraphQlTypeName() {
            return (String) get("__typename");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public Merchandise getMerchandise() {
            return (Merchandise) get("merchandise");
        }

        public Integer getQuantity() {
            return (Integer) get("quantity");
        }

        public List<Attribute> getAttributes() {
            return (List<Attribute>) get("attributes");
        }

        public List<CartDiscountAllocation> getDiscountAllocations() {
            return (List<CartDiscountAllocation>) get("discountAllocations");
        }

        public SellingPlanAllocation getSellingPlanAllocation() {
            return (SellingPlanAllocation) get("sellingPlanAllocation");
        }

        public CartLineCost getCost() {
            return (CartLineCost) get("cost");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "merchandise": return true;
                case "attributes": return true;
                case "discountAllocations": return true;
                case "sellingPlanAllocation": return true;
                case "cost": return true;
                default: return false;
            }
        }
    }


    public interface BaseCartLineConnectionQueryDefinition {
        void define(BaseCartLineConnectionQuery _queryBuilder);
    }

    public static class BaseCartLineConnectionQuery extends Query<BaseCartLineConnectionQuery> {
        BaseCartLineConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public BaseCartLineConnectionQuery edges(BaseCartLineEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new BaseCartLineEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class BaseCartLineConnection extends AbstractResponse<BaseCartLineConnection> {
        public BaseCartLineConnection(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "edges": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new BaseCartLineEdge(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "BaseCartLineConnection";
        }

        public List<BaseCartLineEdge> getEdges() {
            return (List<BaseCartLineEdge>) get("edges");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "edges": return true;
                default: return false;
            }
        }
    }


    public interface BaseCartLineEdgeQueryDefinition {
        void define(BaseCartLineEdgeQuery _queryBuilder);
    }

    public static class BaseCartLineEdgeQuery extends Query<BaseCartLineEdgeQuery> {
        BaseCartLineEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public BaseCartLineEdgeQuery cursor() {
            startField("cursor");
            return this;
        }

        public BaseCartLineEdgeQuery node(BaseCartLineQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new BaseCartLineQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class BaseCartLineEdge extends AbstractResponse<BaseCartLineEdge> {
        public BaseCartLineEdge(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cursor": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "node": {
                        responseData.put(key, value.isJsonNull() ? null : UnknownBaseCartLine.create(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "BaseCartLineEdge";
        }

        public String getCursor() {
            return (String) get("cursor");
        }

        public BaseCartLine getNode() {
            return (BaseCartLine) get("node");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "node": return true;
                default: return false;
            }
        }
    }


    public enum CardBrand {
        VISA,
        MASTERCARD,
        DISCOVER,
        AMERICAN_EXPRESS,
        DINERS_CLUB,
        JCB;

        /** The value of a GraphQL name, or null for null or a name this build does not know. */
        public static CardBrand fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }


    public interface CartQueryDefinition {
        void define(CartQuery _queryBuilder);
    }

    public static class CartQuery extends Query<CartQuery> {
        CartQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public CartQuery id() {
            startField("id");
            return this;
        }

        public CartQuery checkoutUrl() {
            startField("checkoutUrl");
            return this;
        }

        public CartQuery createdAt() {
            startField("createdAt");
            return this;
        }

        public CartQuery updatedAt() {
            startField("updatedAt");
            return this;
        }

        public CartQuery note() {
            startField("note");
            return this;
        }

        public class LinesArguments extends Arguments {
            LinesArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public LinesArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public LinesArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }
        }

        public interface LinesArgumentsDefinition {
            void define(LinesArguments args);
        }

        public CartQuery lines(LinesArgumentsDefinition argsDef, BaseCartLineConnectionQueryDefinition queryDef) {
            startField("lines");
            LinesArguments optionalArguments = new LinesArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            LinesArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new BaseCartLineConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartQuery cost(CartCostQueryDefinition queryDef) {
            startField("cost");
            _queryBuilder.append('{');
            queryDef.define(new CartCostQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartQuery buyerIdentity(CartBuyerIdentityQueryDefinition queryDef) {
            startField("buyerIdentity");
            _queryBuilder.append('{');
            queryDef.define(new CartBuyerIdentityQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartQuery discountCodes(CartDiscountCodeQueryDefinition queryDef) {
            startField("discountCodes");
            _queryBuilder.append('{');
            queryDef.define(new CartDiscountCodeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartQuery discountAllocations(CartDiscountAllocationQueryDefinition queryDef) {
            startField("discountAllocations");
            _queryBuilder.append('{');
            queryDef.define(new CartDiscountAllocationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartQuery attributes(AttributeQueryDefinition queryDef) {
            startField("attributes");
            _queryBuilder.append('{');
            queryDef.define(new AttributeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class Cart extends AbstractResponse<Cart> implements Node {
        public Cart(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "checkoutUrl": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "createdAt": {
                        responseData.put(key, value.isJsonNull() ? null : DateTime.parse(jsonAsString(value, key), ISODateTimeFormat.dateTimeParser().withOffsetParsed()));
                        break;
                    }
                    case "updatedAt": {
                        responseData.put(key, value.isJsonNull() ? null : DateTime.parse(jsonAsString(value, key), ISODateTimeFormat.dateTimeParser().withOffsetParsed()));
                        break;
                    }
                    case "note": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "lines": {
                        responseData.put(key, value.isJsonNull() ? null : new BaseCartLineConnection(jsonAsObject(value, key)));
                        break;
                    }
                    case "cost": {
                        responseData.put(key, value.isJsonNull() ? null : new CartCost(jsonAsObject(value, key)));
                        break;
                    }
                    case "buyerIdentity": {
                        responseData.put(key, value.isJsonNull() ? null : new CartBuyerIdentity(jsonAsObject(value, key)));
                        break;
                    }
                    case "discountCodes": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CartDiscountCode(jsonAsObject(element, key))));
                        break;
                    }
                    case "discountAllocations": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> UnknownCartDiscountAllocation.create(jsonAsObject(element, key))));
                        break;
                    }
                    case "attributes": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new Attribute(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "Cart";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getCheckoutUrl() {
            return (String) get("checkoutUrl");
        }

        public DateTime getCreatedAt() {
            return (DateTime) get("createdAt");
        }

        public DateTime getUpdatedAt() {
            return (DateTime) get("updatedAt");
        }

        public String getNote() {
            return (String) get("note");
        }

        public BaseCartLineConnection getLines() {
            return (BaseCartLineConnection) get("lines");
        }

        public CartCost getCost() {
            return (CartCost) get("cost");
        }

        public CartBuyerIdentity getBuyerIdentity() {
            return (CartBuyerIdentity) get("buyerIdentity");
        }

        public List<CartDiscountCode> getDiscountCodes() {
            return (List<CartDiscountCode>) get("discountCodes");
        }

        public List<CartDiscountAllocation> getDiscountAllocations() {
            return (List<CartDiscountAllocation>) get("discountAllocations");
        }

        public List<Attribute> getAttributes() {
            return (List<Attribute>) get("attributes");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "lines": return true;
                case "cost": return true;
                case "buyerIdentity": return true;
                case "discountCodes": return true;
                case "discountAllocations": return true;
                case "attributes": return true;
                default: return false;
            }
        }
    }


    public interface CartAttributesUpdatePayloadQueryDefinition {
        void define(CartAttributesUpdatePayloadQuery _queryBuilder);
    }

    public static class CartAttributesUpdatePayloadQuery extends Query<CartAttributesUpdatePayloadQuery> {
        CartAttributesUpdatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartAttributesUpdatePayloadQuery cart(CartQueryDefinition queryDef) {
            startField("cart");
            _queryBuilder.append('{');
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartAttributesUpdatePayloadQuery userErrors(CartUserErrorQueryDefinition queryDef) {
            startField("userErrors");
            _queryBuilder.append('{');
            queryDef.define(new CartUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CartAttributesUpdatePayload extends AbstractResponse<CartAttributesUpdatePayload> {
        public CartAttributesUpdatePayload(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cart": {
                        responseData.put(key, value.isJsonNull() ? null : new Cart(jsonAsObject(value, key)));
                        break;
                    }
                    case "userErrors": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CartUserError(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CartAttributesUpdatePayload";
        }

        public Cart getCart() {
            return (Cart) get("cart");
        }

        public List<CartUserError> getUserErrors() {
            return (List<CartUserError>) get("userErrors");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "cart": return true;
                case "userErrors": return true;
                default: return false;
            }
        }
    }


    public interface CartAutomaticDiscountAllocationQueryDefinition {
        void define(CartAutomaticDiscountAllocationQuery _queryBuilder);
    }

    public static class CartAutomaticDiscountAllocationQuery extends Query<CartAutomaticDiscountAllocationQuery> {
        CartAutomaticDiscountAllocationQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartAutomaticDiscountAllocationQuery title() {
            startField("title");
            return this;
        }

        public CartAutomaticDiscountAllocationQuery discountedAmount(MoneyV2QueryDefinition queryDef) {
            startField("discountedAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CartAutomaticDiscountAllocation extends AbstractResponse<CartAutomaticDiscountAllocation> implements CartDiscountAllocation {
        public CartAutomaticDiscountAllocation(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "title": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "discountedAmount": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CartAutomaticDiscountAllocation";
        }

        public String getTitle() {
            return (String) get("title");
        }

        public MoneyV2 getDiscountedAmount() {
            return (MoneyV2) get("discountedAmount");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "discountedAmount": return true;
                default: return false;
            }
        }
    }


    public interface CartBuyerIdentityQueryDefinition {
        void define(CartBuyerIdentityQuery _queryBuilder);
    }

    public static class CartBuyerIdentityQuery extends Query<CartBuyerIdentityQuery> {
        CartBuyerIdentityQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartBuyerIdentityQuery countryCode() {
            startField("countryCode");
            return this;
        }

        public CartBuyerIdentityQuery email() {
            startField("email");
            return this;
        }

        public CartBuyerIdentityQuery phone() {
            startField("phone");
            return this;
        }

        public CartBuyerIdentityQuery customer(CustomerQueryDefinition queryDef) {
            startField("customer");
            _queryBuilder.append('{');
            queryDef.define(new CustomerQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CartBuyerIdentity extends AbstractResponse<CartBuyerIdentity> {
        public CartBuyerIdentity(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "countryCode": {
                        responseData.put(key, value.isJsonNull() ? null : CountryCode.fromGraphQl(jsonAsString(value, key)));
                        break;
                    }
                    case "email": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "phone": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "customer": {
                        responseData.put(key, value.isJsonNull() ? null : new Customer(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CartBuyerIdentity";
        }

        public CountryCode getCountryCode() {
            return (CountryCode) get("countryCode");
        }

        public String getEmail() {
            return (String) get("email");
        }

        public String getPhone() {
            return (String) get("phone");
        }

        public Customer getCustomer() {
            return (Customer) get("customer");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "customer": return true;
                default: return false;
            }
        }
    }


    public static class CartBuyerIdentityInput implements Serializable {
        private Input<String> email = Input.undefined();
        private Input<String> phone = Input.undefined();
        private Input<CountryCode> countryCode = Input.undefined();
        private Input<String> customerAccessToken = Input.undefined();
        private Input<List<DeliveryAddressInput>> deliveryAddressPreferences = Input.undefined();

        public CartBuyerIdentityInput() {
        }

        public String getEmail() {
            return email.getValue();
        }

        public CartBuyerIdentityInput setEmail(String email) {
            this.email = Input.optional(email);
            return this;
        }

        public String getPhone() {
            return phone.getValue();
        }

        public CartBuyerIdentityInput setPhone(String phone) {
            this.phone = Input.optional(phone);
            return this;
        }

        public CountryCode getCountryCode() {
            return countryCode.getValue();
        }

        public CartBuyerIdentityInput setCountryCode(CountryCode countryCode) {
            this.countryCode = Input.optional(countryCode);
            return this;
        }

        public String getCustomerAccessToken() {
            return customerAccessToken.getValue();
        }

        public CartBuyerIdentityInput setCustomerAccessToken(String customerAccessToken) {
            this.customerAccessToken = Input.optional(customerAccessToken);
            return this;
        }

        public List<DeliveryAddressInput> getDeliveryAddressPreferences() {
            return deliveryAddressPreferences.getValue();
        }

        public CartBuyerIdentityInput setDeliveryAddressPreferences(List<DeliveryAddressInput> deliveryAddressPreferences) {
            this.deliveryAddressPreferences = Input.optional(deliveryAddressPreferences);
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            String separator = "";
            _queryBuilder.append('{');
            if (email.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("email:");
                if (email.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, email.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (phone.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("phone:");
                if (phone.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, phone.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (countryCode.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("countryCode:");
                if (countryCode.getValue() != null) {
                    _queryBuilder.append(countryCode.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (customerAccessToken.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("customerAccessToken:");
                if (customerAccessToken.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, customerAccessToken.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (deliveryAddressPreferences.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("deliveryAddressPreferences:");
                if (deliveryAddressPreferences.getValue() != null) {
                    _queryBuilder.append('[');
                    {
                        String listSeparator0 = "";
                        for (DeliveryAddressInput item0 : deliveryAddressPreferences.getValue()) {
                            _queryBuilder.append(listSeparator0);
                            listSeparator0 = ",";
                            item0.appendTo(_queryBuilder);
                        }
                    }
                    _queryBuilder.append(']');
                } else {
                    _queryBuilder.append("null");
                }
            }
            _queryBuilder.append('}');
        }
    }


    public interface CartBuyerIdentityUpdatePayloadQueryDefinition {
        void define(CartBuyerIdentityUpdatePayloadQuery _queryBuilder);
    }

    public static class CartBuyerIdentityUpdatePayloadQuery extends Query<CartBuyerIdentityUpdatePayloadQuery> {
        CartBuyerIdentityUpdatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartBuyerIdentityUpdatePayloadQuery cart(CartQueryDefinition queryDef) {
            startField("cart");
            _queryBuilder.append('{');
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartBuyerIdentityUpdatePayloadQuery userErrors(CartUserErrorQueryDefinition queryDef) {
            startField("userErrors");
            _queryBuilder.append('{');
            queryDef.define(new CartUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CartBuyerIdentityUpdatePayload extends AbstractResponse<CartBuyerIdentityUpdatePayload> {
        public CartBuyerIdentityUpdatePayload(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cart": {
                        responseData.put(key, value.isJsonNull() ? null : new Cart(jsonAsObject(value, key)));
                        break;
                    }
                    case "userErrors": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CartUserError(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CartBuyerIdentityUpdatePayload";
        }

        public Cart getCart() {
            return (Cart) get("cart");
        }

        public List<CartUserError> getUserErrors() {
            return (List<CartUserError>) get("userErrors");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "cart": return true;
                case "userErrors": return true;
                default: return false;
            }
        }
    }


    public interface CartCostQueryDefinition {
        void define(CartCostQuery _queryBuilder);
    }

    public static class CartCostQuery extends Query<CartCostQuery> {
        CartCostQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartCostQuery subtotalAmount(MoneyV2QueryDefinition queryDef) {
            startField("subtotalAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartCostQuery totalAmount(MoneyV2QueryDefinition queryDef) {
            startField("totalAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartCostQuery totalTaxAmount(MoneyV2QueryDefinition queryDef) {
            startField("totalTaxAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartCostQuery totalDutyAmount(MoneyV2QueryDefinition queryDef) {
            startField("totalDutyAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CartCost extends AbstractResponse<CartCost> {
        public CartCost(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "subtotalAmount": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "totalAmount": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "totalTaxAmount": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "totalDutyAmount": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CartCost";
        }

        public MoneyV2 getSubtotalAmount() {
            return (MoneyV2) get("subtotalAmount");
        }

        public MoneyV2 getTotalAmount() {
            return (MoneyV2) get("totalAmount");
        }

        public MoneyV2 getTotalTaxAmount() {
            return (MoneyV2) get("totalTaxAmount");
        }

        public MoneyV2 getTotalDutyAmount() {
            return (MoneyV2) get("totalDutyAmount");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "subtotalAmount": return true;
                case "totalAmount": return true;
                case "totalTaxAmount": return true;
                case "totalDutyAmount": return true;
                default: return false;
            }
        }
    }


    public interface CartCreatePayloadQueryDefinition {
        void define(CartCreatePayloadQuery _queryBuilder);
    }

    public static class CartCreatePayloadQuery extends Query<CartCreatePayloadQuery> {
        CartCreatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartCreatePayloadQuery cart(CartQueryDefinition queryDef) {
            startField("cart");
            _queryBuilder.append('{');
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartCreatePayloadQuery userErrors(CartUserErrorQueryDefinition queryDef) {
            startField("userErrors");
            _queryBuilder.append('{');
            queryDef.define(new CartUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CartCreatePayload extends AbstractResponse<CartCreatePayload> {
        public CartCreatePayload(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cart": {
                        responseData.put(key, value.isJsonNull() ? null : new Cart(jsonAsObject(value, key)));
                        break;
                    }
                    case "userErrors": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CartUserError(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CartCreatePayload";
        }

        public Cart getCart() {
            return (Cart) get("cart");
        }

        public List<CartUserError> getUserErrors() {
            return (List<CartUserError>) get("userErrors");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "cart": return true;
                case "userErrors": return true;
                default: return false;
            }
        }
    }


    public interface CartCustomDiscountAllocationQueryDefinition {
        void define(CartCustomDiscountAllocationQuery _queryBuilder);
    }

    public static class CartCustomDiscountAllocationQuery extends Query<CartCustomDiscountAllocationQuery> {
        CartCustomDiscountAllocationQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartCustomDiscountAllocationQuery title() {
            startField("title");
            return this;
        }

        public CartCustomDiscountAllocationQuery discountedAmount(MoneyV2QueryDefinition queryDef) {
            startField("discountedAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CartCustomDiscountAllocation extends AbstractResponse<CartCustomDiscountAllocation> implements CartDiscountAllocation {
        public CartCustomDiscountAllocation(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "title": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "discountedAmount": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CartCustomDiscountAllocation";
        }

        public String getTitle() {
            return (String) get("title");
        }

        public MoneyV2 getDiscountedAmount() {
            return (MoneyV2) get("discountedAmount");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "discountedAmount": return true;
                default: return false;
            }
        }
    }


    public interface CartDiscountAllocationQueryDefinition {
        void define(CartDiscountAllocationQuery _queryBuilder);
    }

    public static class CartDiscountAllocationQuery extends Query<CartDiscountAllocationQuery> {
        CartDiscountAllocationQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("__typename");
        }

        public CartDiscountAllocationQuery discountedAmount(MoneyV2QueryDefinition queryDef) {
            startField("discountedAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartDiscountAllocationQuery onCartAutomaticDiscountAllocation(CartAutomaticDiscountAllocationQueryDefinition queryDef) {
            startInlineFragment("CartAutomaticDiscountAllocation");
            queryDef.define(new CartAutomaticDiscountAllocationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartDiscountAllocationQuery onCartCustomDiscountAllocation(CartCustomDiscountAllocationQueryDefinition queryDef) {
            startInlineFragment("CartCustomDiscountAllocation");
            queryDef.define(new CartCustomDiscountAllocationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public interface CartDiscountAllocation {
        String getGraphQlTypeName();

        MoneyV2 getDiscountedAmount();
    }

    public static class UnknownCartDiscountAllocation extends AbstractResponse<UnknownCartDiscountAllocation> implements CartDiscountAllocation {
        public UnknownCartDiscountAllocation(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "discountedAmount": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public static CartDiscountAllocation create(JsonObject fields) throws SchemaViolationError {
            String typeName = fields.has("__typename") ? fields.get("__typename").getAsString() : "";
            switch (typeName) {
                case "CartAutomaticDiscountAllocation": return new CartAutomaticDiscountAllocation(fields);
                case "CartCustomDiscountAllocation": return new CartCustomDiscountAllocation(fields);
                default: return new UnknownCartDiscountAllocation(fields);
            }
        }

        public String getGraphQlTypeName() {
            return (String) get("__typename");
        }

        public MoneyV2 getDiscountedAmount() {
            return (MoneyV2) get("discountedAmount");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "discountedAmount": return true;
                default: return false;
            }
        }
    }


    public interface CartDiscountCodeQueryDefinition {
        void define(CartDiscountCodeQuery _queryBuilder);
    }

    public static class CartDiscountCodeQuery extends Query<CartDiscountCodeQuery> {
        CartDiscountCodeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartDiscountCodeQuery applicable() {
            startField("applicable");
            return this;
        }

        public CartDiscountCodeQuery code() {
            startField("code");
            return this;
        }
    }


    public static class CartDiscountCode extends AbstractResponse<CartDiscountCode> {
        public CartDiscountCode(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "applicable": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsBoolean(value, key));
                        break;
                    }
                    case "code": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CartDiscountCode";
        }

        public Boolean getApplicable() {
            return (Boolean) get("applicable");
        }

        public String getCode() {
            return (String) get("code");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface CartDiscountCodesUpdatePayloadQueryDefinition {
        void define(CartDiscountCodesUpdatePayloadQuery _queryBuilder);
    }

    public static class CartDiscountCodesUpdatePayloadQuery extends Query<CartDiscountCodesUpdatePayloadQuery> {
        CartDiscountCodesUpdatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartDiscountCodesUpdatePayloadQuery cart(CartQueryDefinition queryDef) {
            startField("cart");
            _queryBuilder.append('{');
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartDiscountCodesUpdatePayloadQuery userErrors(CartUserErrorQueryDefinition queryDef) {
            startField("userErrors");
            _queryBuilder.append('{');
            queryDef.define(new CartUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CartDiscountCodesUpdatePayload extends AbstractResponse<CartDiscountCodesUpdatePayload> {
        public CartDiscountCodesUpdatePayload(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cart": {
                        responseData.put(key, value.isJsonNull() ? null : new Cart(jsonAsObject(value, key)));
                        break;
                    }
                    case "userErrors": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CartUserError(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CartDiscountCodesUpdatePayload";
        }

        public Cart getCart() {
            return (Cart) get("cart");
        }

        public List<CartUserError> getUserErrors() {
            return (List<CartUserError>) get("userErrors");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "cart": return true;
                case "userErrors": return true;
                default: return false;
            }
        }
    }


    public enum CartErrorCode {
        INVALID,
        LESS_THAN,
        MERCHANDISE_NOT_FOUND,
        MISSING_DISCOUNT_CODE,
        MISSING_NOTE,
        INVALID_MERCHANDISE_LINE;

        /** The value of a GraphQL name, or null for null or a name this build does not know. */
        public static CartErrorCode fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }


    public static class CartInput implements Serializable {
        private Input<List<CartLineInput>> lines = Input.undefined();
        private Input<List<AttributeInput>> attributes = Input.undefined();
        private Input<List<String>> discountCodes = Input.undefined();
        private Input<String> note = Input.undefined();
        private Input<CartBuyerIdentityInput> buyerIdentity = Input.undefined();

        public CartInput() {
        }

        public List<CartLineInput> getLines() {
            return lines.getValue();
        }

        public CartInput setLines(List<CartLineInput> lines) {
            this.lines = Input.optional(lines);
            return this;
        }

        public List<AttributeInput> getAttributes() {
            return attributes.getValue();
        }

        public CartInput setAttributes(List<AttributeInput> attributes) {
            this.attributes = Input.optional(attributes);
            return this;
        }

        public List<String> getDiscountCodes() {
            return discountCodes.getValue();
        }

        public CartInput setDiscountCodes(List<String> discountCodes) {
            this.discountCodes = Input.optional(discountCodes);
            return this;
        }

        public String getNote() {
            return note.getValue();
        }

        public CartInput setNote(String note) {
            this.note = Input.optional(note);
            return this;
        }

        public CartBuyerIdentityInput getBuyerIdentity() {
            return buyerIdentity.getValue();
        }

        public CartInput setBuyerIdentity(CartBuyerIdentityInput buyerIdentity) {
            this.buyerIdentity = Input.optional(buyerIdentity);
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            String separator = "";
            _queryBuilder.append('{');
            if (lines.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("lines:");
                if (lines.getValue() != null) {
                    _queryBuilder.append('[');
                    {
                        String listSeparator0 = "";
                        for (CartLineInput item0 : lines.getValue()) {
                            _queryBuilder.append(listSeparator0);
                            listSeparator0 = ",";
                            item0.appendTo(_queryBuilder);
                        }
                    }
                    _queryBuilder.append(']');
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (attributes.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("attributes:");
                if (attributes.getValue() != null) {
                    _queryBuilder.append('[');
                    {
                        String listSeparator0 = "";
                        for (AttributeInput item0 : attributes.getValue()) {
                            _queryBuilder.append(listSeparator0);
                            listSeparator0 = ",";
                            item0.appendTo(_queryBuilder);
                        }
                    }
                    _queryBuilder.append(']');
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (discountCodes.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("discountCodes:");
                if (discountCodes.getValue() != null) {
                    _queryBuilder.append('[');
                    {
                        String listSeparator0 = "";
                        for (String item0 : discountCodes.getValue()) {
                            _queryBuilder.append(listSeparator0);
                            listSeparator0 = ",";
                            Query.appendQuotedString(_queryBuilder, item0.toString());
                        }
                    }
                    _queryBuilder.append(']');
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (note.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("note:");
                if (note.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, note.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (buyerIdentity.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("buyerIdentity:");
                if (buyerIdentity.getValue() != null) {
                    buyerIdentity.getValue().appendTo(_queryBuilder);
                } else {
                    _queryBuilder.append("null");
                }
            }
            _queryBuilder.append('}');
        }
    }


    public interface CartLineQueryDefinition {
        void define(CartLineQuery _queryBuilder);
    }

    public static class CartLineQuery extends Query<CartLineQuery> {
        CartLineQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartLineQuery id() {
            startField("id");
            return this;
        }

        public CartLineQuery merchandise(MerchandiseQueryDefinition queryDef) {
            startField("merchandise");
            _queryBuilder.append('{');
            queryDef.define(new MerchandiseQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartLineQuery quantity() {
            startField("quantity");
            return this;
        }

        public CartLineQuery attributes(AttributeQueryDefinition queryDef) {
            startField("attributes");
            _queryBuilder.append('{');
            queryDef.define(new AttributeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartLineQuery discountAllocations(CartDiscountAllocationQueryDefinition queryDef) {
            startField("discountAllocations");
            _queryBuilder.append('{');
            queryDef.define(new CartDiscountAllocationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartLineQuery sellingPlanAllocation(SellingPlanAllocationQueryDefinition queryDef) {
            startField("sellingPlanAllocation");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanAllocationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartLineQuery cost(CartLineCostQueryDefinition queryDef) {
            startField("cost");
            _queryBuilder.append('{');
            queryDef.define(new CartLineCostQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CartLine extends AbstractResponse<CartLine> implements BaseCartLine {
        public CartLine(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "merchandise": {
                        responseData.put(key, value.isJsonNull() ? null : UnknownMerchandise.create(jsonAsObject(value, key)));
                        break;
                    }
                    case "quantity": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsInteger(value, key));
                        break;
                    }
                    case "attributes": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new Attribute(jsonAsObject(element, key))));
                        break;
                    }
                    case "discountAllocations": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> UnknownCartDiscountAllocation.create(jsonAsObject(element, key))));
                        break;
                    }
                    case "sellingPlanAllocation": {
                        responseData.put(key, value.isJsonNull() ? null : new SellingPlanAllocation(jsonAsObject(value, key)));
                        break;
                    }
                    case "cost": {
                        responseData.put(key, value.isJsonNull() ? null : new CartLineCost(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CartLine";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public Merchandise getMerchandise() {
            return (Merchandise) get("merchandise");
        }

        public Integer getQuantity() {
            return (Integer) get("quantity");
        }

        public List<Attribute> getAttributes() {
            return (List<Attribute>) get("attributes");
        }

        public List<CartDiscountAllocation> getDiscountAllocations() {
            return (List<CartDiscountAllocation>) get("discountAllocations");
        }

        public SellingPlanAllocation getSellingPlanAllocation() {
            return (SellingPlanAllocation) get("sellingPlanAllocation");
        }

        public CartLineCost getCost() {
            return (CartLineCost) get("cost");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "merchandise": return true;
                case "attributes": return true;
                case "discountAllocations": return true;
                case "sellingPlanAllocation": return true;
                case "cost": return true;
                default: return false;
            }
        }
    }


    public interface CartLineCostQueryDefinition {
        void define(CartLineCostQuery _queryBuilder);
    }

    public static class CartLineCostQuery extends Query<CartLineCostQuery> {
        CartLineCostQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartLineCostQuery totalAmount(MoneyV2QueryDefinition queryDef) {
            startField("totalAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartLineCostQuery subtotalAmount(MoneyV2QueryDefinition queryDef) {
            startField("subtotalAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CartLineCost extends AbstractResponse<CartLineCost> {
        public CartLineCost(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "totalAmount": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "subtotalAmount": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CartLineCost";
        }

        public MoneyV2 getTotalAmount() {
            return (MoneyV2) get("totalAmount");
        }

        public MoneyV2 getSubtotalAmount() {
            return (MoneyV2) get("subtotalAmount");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "totalAmount": return true;
                case "subtotalAmount": return true;
                default: return false;
            }
        }
    }


    public static class CartLineInput implements Serializable {
        private ID merchandiseId;
        private Input<Integer> quantity = Input.undefined();
        private Input<List<AttributeInput>> attributes = Input.undefined();
        private Input<ID> sellingPlanId = Input.undefined();

        public CartLineInput(ID merchandiseId) {
            this.merchandiseId = merchandiseId;
        }

        public ID getMerchandiseId() {
            return merchandiseId;
        }

        public CartLineInput setMerchandiseId(ID merchandiseId) {
            this.merchandiseId = merchandiseId;
            return this;
        }

        public Integer getQuantity() {
            return quantity.getValue();
        }

        public CartLineInput setQuantity(Integer quantity) {
            this.quantity = Input.optional(quantity);
            return this;
        }

        public List<AttributeInput> getAttributes() {
            return attributes.getValue();
        }

        public CartLineInput setAttributes(List<AttributeInput> attributes) {
            this.attributes = Input.optional(attributes);
            return this;
        }

        public ID getSellingPlanId() {
            return sellingPlanId.getValue();
        }

        public CartLineInput setSellingPlanId(ID sellingPlanId) {
            this.sellingPlanId = Input.optional(sellingPlanId);
            return this;
        }

        public Input<ID> getSellingPlanIdInput() {
            return sellingPlanId;
        }

        public CartLineInput setSellingPlanIdInput(Input<ID> sellingPlanId) {
            this.sellingPlanId = sellingPlanId == null ? Input.undefined() : sellingPlanId;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            String separator = "";
            _queryBuilder.append('{');
            _queryBuilder.append(separator);
            separator = ",";
            _queryBuilder.append("merchandiseId:");
            if (merchandiseId != null) {
                Query.appendQuotedString(_queryBuilder, merchandiseId.toString());
            } else {
                _queryBuilder.append("null");
            }
            if (quantity.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("quantity:");
                if (quantity.getValue() != null) {
                    _queryBuilder.append(quantity.getValue());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (attributes.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("attributes:");
                if (attributes.getValue() != null) {
                    _queryBuilder.append('[');
                    {
                        String listSeparator0 = "";
                        for (AttributeInput item0 : attributes.getValue()) {
                            _queryBuilder.append(listSeparator0);
                            listSeparator0 = ",";
                            item0.appendTo(_queryBuilder);
                        }
                    }
                    _queryBuilder.append(']');
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (sellingPlanId.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("sellingPlanId:");
                if (sellingPlanId.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, sellingPlanId.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            _queryBuilder.append('}');
        }
    }


    public static class CartLineUpdateInput implements Serializable {
        private ID id;
        private Input<Integer> quantity = Input.undefined();
        private Input<List<AttributeInput>> attributes = Input.undefined();
        private Input<ID> sellingPlanId = Input.undefined();

        public CartLineUpdateInput(ID id) {
            this.id = id;
        }

        public ID getId() {
            return id;
        }

        public CartLineUpdateInput setId(ID id) {
            this.id = id;
            return this;
        }

        public Integer getQuantity() {
            return quantity.getValue();
        }

        public CartLineUpdateInput setQuantity(Integer quantity) {
            this.quantity = Input.optional(quantity);
            return this;
        }

        public List<AttributeInput> getAttributes() {
            return attributes.getValue();
        }

        public CartLineUpdateInput setAttributes(List<AttributeInput> attributes) {
            this.attributes = Input.optional(attributes);
            return this;
        }

        public ID getSellingPlanId() {
            return sellingPlanId.getValue();
        }

        public CartLineUpdateInput setSellingPlanId(ID sellingPlanId) {
            this.sellingPlanId = Input.optional(sellingPlanId);
            return this;
        }

        public Input<ID> getSellingPlanIdInput() {
            return sellingPlanId;
        }

        public CartLineUpdateInput setSellingPlanIdInput(Input<ID> sellingPlanId) {
            this.sellingPlanId = sellingPlanId == null ? Input.undefined() : sellingPlanId;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            String separator = "";
            _queryBuilder.append('{');
            _queryBuilder.append(separator);
            separator = ",";
            _queryBuilder.append("id:");
            if (id != null) {
                Query.appendQuotedString(_queryBuilder, id.toString());
            } else {
                _queryBuilder.append("null");
            }
            if (quantity.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("quantity:");
                if (quantity.getValue() != null) {
                    _queryBuilder.append(quantity.getValue());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (attributes.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("attributes:");
                if (attributes.getValue() != null) {
                    _queryBuilder.append('[');
                    {
                        String listSeparator0 = "";
                        for (AttributeInput item0 : attributes.getValue()) {
                            _queryBuilder.append(listSeparator0);
                            listSeparator0 = ",";
                            item0.appendTo(_queryBuilder);
                        }
                    }
                    _queryBuilder.append(']');
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (sellingPlanId.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("sellingPlanId:");
                if (sellingPlanId.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, sellingPlanId.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            _queryBuilder.append('}');
        }
    }


    public interface CartLinesAddPayloadQueryDefinition {
        void define(CartLinesAddPayloadQuery _queryBuilder);
    }

    public static class CartLinesAddPayloadQuery extends Query<CartLinesAddPayloadQuery> {
        CartLinesAddPayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartLinesAddPayloadQuery cart(CartQueryDefinition queryDef) {
            startField("cart");
            _queryBuilder.append('{');
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartLinesAddPayloadQuery userErrors(CartUserErrorQueryDefinition queryDef) {
            startField("userErrors");
            _queryBuilder.append('{');
            queryDef.define(new CartUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CartLinesAddPayload extends AbstractResponse<CartLinesAddPayload> {
        public CartLinesAddPayload(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cart": {
                        responseData.put(key, value.isJsonNull() ? null : new Cart(jsonAsObject(value, key)));
                        break;
                    }
                    case "userErrors": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CartUserError(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CartLinesAddPayload";
        }

        public Cart getCart() {
            return (Cart) get("cart");
        }

        public List<CartUserError> getUserErrors() {
            return (List<CartUserError>) get("userErrors");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "cart": return true;
                case "userErrors": return true;
                default: return false;
            }
        }
    }


    public interface CartLinesRemovePayloadQueryDefinition {
        void define(CartLinesRemovePayloadQuery _queryBuilder);
    }

    public static class CartLinesRemovePayloadQuery extends Query<CartLinesRemovePayloadQuery> {
        CartLinesRemovePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartLinesRemovePayloadQuery cart(CartQueryDefinition queryDef) {
            startField("cart");
            _queryBuilder.append('{');
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartLinesRemovePayloadQuery userErrors(CartUserErrorQueryDefinition queryDef) {
            startField("userErrors");
            _queryBuilder.append('{');
            queryDef.define(new CartUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CartLinesRemovePayload extends AbstractResponse<CartLinesRemovePayload> {
        public CartLinesRemovePayload(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cart": {
                        responseData.put(key, value.isJsonNull() ? null : new Cart(jsonAsObject(value, key)));
                        break;
                    }
                    case "userErrors": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CartUserError(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CartLinesRemovePayload";
        }

        public Cart getCart() {
            return (Cart) get("cart");
        }

        public List<CartUserError> getUserErrors() {
            return (List<CartUserError>) get("userErrors");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "cart": return true;
                case "userErrors": return true;
                default: return false;
            }
        }
    }


    public interface CartLinesUpdatePayloadQueryDefinition {
        void define(CartLinesUpdatePayloadQuery _queryBuilder);
    }

    public static class CartLinesUpdatePayloadQuery extends Query<CartLinesUpdatePayloadQuery> {
        CartLinesUpdatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartLinesUpdatePayloadQuery cart(CartQueryDefinition queryDef) {
            startField("cart");
            _queryBuilder.append('{');
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartLinesUpdatePayloadQuery userErrors(CartUserErrorQueryDefinition queryDef) {
            startField("userErrors");
            _queryBuilder.append('{');
            queryDef.define(new CartUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CartLinesUpdatePayload extends AbstractResponse<CartLinesUpdatePayload> {
        public CartLinesUpdatePayload(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cart": {
                        responseData.put(key, value.isJsonNull() ? null : new Cart(jsonAsObject(value, key)));
                        break;
                    }
                    case "userErrors": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CartUserError(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CartLinesUpdatePayload";
        }

        public Cart getCart() {
            return (Cart) get("cart");
        }

        public List<CartUserError> getUserErrors() {
            return (List<CartUserError>) get("userErrors");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "cart": return true;
                case "userErrors": return true;
                default: return false;
            }
        }
    }


    public interface CartNoteUpdatePayloadQueryDefinition {
        void define(CartNoteUpdatePayloadQuery _queryBuilder);
    }

    public static class CartNoteUpdatePayloadQuery extends Query<CartNoteUpdatePayloadQuery> {
        CartNoteUpdatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartNoteUpdatePayloadQuery cart(CartQueryDefinition queryDef) {
            startField("cart");
            _queryBuilder.append('{');
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CartNoteUpdatePayloadQuery userErrors(CartUserErrorQueryDefinition queryDef) {
            startField("userErrors");
            _queryBuilder.append('{');
            queryDef.define(new CartUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CartNoteUpdatePayload extends AbstractResponse<CartNoteUpdatePayload> {
        public CartNoteUpdatePayload(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cart": {
                        responseData.put(key, value.isJsonNull() ? null : new Cart(jsonAsObject(value, key)));
                        break;
                    }
                    case "userErrors": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CartUserError(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CartNoteUpdatePayload";
        }

        public Cart getCart() {
            return (Cart) get("cart");
        }

        public List<CartUserError> getUserErrors() {
            return (List<CartUserError>) get("userErrors");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "cart": return true;
                case "userErrors": return true;
                default: return false;
            }
        }
    }


    public interface CartUserErrorQueryDefinition {
        void define(CartUserErrorQuery _queryBuilder);
    }

    public static class CartUserErrorQuery extends Query<CartUserErrorQuery> {
        CartUserErrorQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CartUserErrorQuery code() {
            startField("code");
            return this;
        }

        public CartUserErrorQuery field() {
            startField("field");
            return this;
        }

        public CartUserErrorQuery message() {
            startField("message");
            return this;
        }
    }


    public static class CartUserError extends AbstractResponse<CartUserError> {
        public CartUserError(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "code": {
                        responseData.put(key, value.isJsonNull() ? null : CartErrorCode.fromGraphQl(jsonAsString(value, key)));
                        break;
                    }
                    case "field": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> jsonAsString(element, key)));
                        break;
                    }
                    case "message": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CartUserError";
        }

        public CartErrorCode getCode() {
            return (CartErrorCode) get("code");
        }

        public List<String> getField() {
            return (List<String>) get("field");
        }

        public String getMessage() {
            return (String) get("message");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface CollectionQueryDefinition {
        void define(CollectionQuery _queryBuilder);
    }

    public static class CollectionQuery extends Query<CollectionQuery> {
        CollectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public CollectionQuery id() {
            startField("id");
            return this;
        }

        public CollectionQuery title() {
            startField("title");
            return this;
        }

        public CollectionQuery handle() {
            startField("handle");
            return this;
        }

        public CollectionQuery description() {
            startField("description");
            return this;
        }

        public CollectionQuery image(ImageQueryDefinition queryDef) {
            startField("image");
            _queryBuilder.append('{');
            queryDef.define(new ImageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CollectionQuery updatedAt() {
            startField("updatedAt");
            return this;
        }

        public CollectionQuery metafields(List<HasMetafieldsIdentifier> identifiers, MetafieldQueryDefinition queryDef) {
            startField("metafields");
            _queryBuilder.append("(identifiers:");
            _queryBuilder.append('[');
            {
                String listSeparator0 = "";
                for (HasMetafieldsIdentifier item0 : identifiers) {
                    _queryBuilder.append(listSeparator0);
                    listSeparator0 = ",";
                    item0.appendTo(_queryBuilder);
                }
            }
            _queryBuilder.append(']');
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new MetafieldQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class ProductsArguments extends Arguments {
            ProductsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public ProductsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public ProductsArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }

            public ProductsArguments reverse(Boolean value) {
                if (value != null) {
                    startArgument("reverse");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public ProductsArguments sortKey(ProductCollectionSortKeys value) {
                if (value != null) {
                    startArgument("sortKey");
                    _queryBuilder.append(value.toString());
                }
                return this;
            }

            public ProductsArguments filters(List<ProductFilter> value) {
                if (value != null) {
                    startArgument("filters");
                    _queryBuilder.append('[');
                    {
                        String listSeparator0 = "";
                        for (ProductFilter item0 : value) {
                            _queryBuilder.append(listSeparator0);
                            listSeparator0 = ",";
                            item0.appendTo(_queryBuilder);
                        }
                    }
                    _queryBuilder.append(']');
                }
                return this;
            }
        }

        public interface ProductsArgumentsDefinition {
            void define(ProductsArguments args);
        }

        public CollectionQuery products(ProductsArgumentsDefinition argsDef, ProductConnectionQueryDefinition queryDef) {
            startField("products");
            ProductsArguments optionalArguments = new ProductsArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            ProductsArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new ProductConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class Collection extends AbstractResponse<Collection> implements Node {
        public Collection(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "title": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "handle": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "description": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "image": {
                        responseData.put(key, value.isJsonNull() ? null : new Image(jsonAsObject(value, key)));
                        break;
                    }
                    case "updatedAt": {
                        responseData.put(key, value.isJsonNull() ? null : DateTime.parse(jsonAsString(value, key), ISODateTimeFormat.dateTimeParser().withOffsetParsed()));
                        break;
                    }
                    case "metafields": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new Metafield(jsonAsObject(element, key))));
                        break;
                    }
                    case "products": {
                        responseData.put(key, value.isJsonNull() ? null : new ProductConnection(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "Collection";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public String getHandle() {
            return (String) get("handle");
        }

        public String getDescription() {
            return (String) get("description");
        }

        public Image getImage() {
            return (Image) get("image");
        }

        public DateTime getUpdatedAt() {
            return (DateTime) get("updatedAt");
        }

        public List<Metafield> getMetafields() {
            return (List<Metafield>) get("metafields");
        }

        public ProductConnection getProducts() {
            return (ProductConnection) get("products");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "image": return true;
                case "metafields": return true;
                case "products": return true;
                default: return false;
            }
        }
    }


    public interface CollectionConnectionQueryDefinition {
        void define(CollectionConnectionQuery _queryBuilder);
    }

    public static class CollectionConnectionQuery extends Query<CollectionConnectionQuery> {
        CollectionConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CollectionConnectionQuery edges(CollectionEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new CollectionEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CollectionConnection extends AbstractResponse<CollectionConnection> {
        public CollectionConnection(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "edges": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CollectionEdge(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CollectionConnection";
        }

        public List<CollectionEdge> getEdges() {
            return (List<CollectionEdge>) get("edges");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "edges": return true;
                default: return false;
            }
        }
    }


    public interface CollectionEdgeQueryDefinition {
        void define(CollectionEdgeQuery _queryBuilder);
    }

    public static class CollectionEdgeQuery extends Query<CollectionEdgeQuery> {
        CollectionEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CollectionEdgeQuery cursor() {
            startField("cursor");
            return this;
        }

        public CollectionEdgeQuery node(CollectionQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new CollectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CollectionEdge extends AbstractResponse<CollectionEdge> {
        public CollectionEdge(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cursor": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "node": {
                        responseData.put(key, value.isJsonNull() ? null : new Collection(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CollectionEdge";
        }

        public String getCursor() {
            return (String) get("cursor");
        }

        public Collection getNode() {
            return (Collection) get("node");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "node": return true;
                default: return false;
            }
        }
    }


    public interface CountryQueryDefinition {
        void define(CountryQuery _queryBuilder);
    }

    public static class CountryQuery extends Query<CountryQuery> {
        CountryQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CountryQuery isoCode() {
            startField("isoCode");
            return this;
        }

        public CountryQuery name() {
            startField("name");
            return this;
        }

        public CountryQuery currency(CurrencyQueryDefinition queryDef) {
            startField("currency");
            _queryBuilder.append('{');
            queryDef.define(new CurrencyQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CountryQuery unitSystem() {
            startField("unitSystem");
            return this;
        }
    }


    public static class Country extends AbstractResponse<Country> {
        public Country(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "isoCode": {
                        responseData.put(key, value.isJsonNull() ? null : CountryCode.fromGraphQl(jsonAsString(value, key)));
                        break;
                    }
                    case "name": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "currency": {
                        responseData.put(key, value.isJsonNull() ? null : new Currency(jsonAsObject(value, key)));
                        break;
                    }
                    case "unitSystem": {
                        responseData.put(key, value.isJsonNull() ? null : UnitSystem.fromGraphQl(jsonAsString(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "Country";
        }

        public CountryCode getIsoCode() {
            return (CountryCode) get("isoCode");
        }

        public String getName() {
            return (String) get("name");
        }

        public Currency getCurrency() {
            return (Currency) get("currency");
        }

        public UnitSystem getUnitSystem() {
            return (UnitSystem) get("unitSystem");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "currency": return true;
                default: return false;
            }
        }
    }


    public enum CountryCode {
        AD,
        AE,
        AF,
        AG,
        AI,
        AL,
        AM,
        AO,
        AQ,
        AR,
        AS,
        AT,
        AU,
        AW,
        AX,
        AZ,
        BA,
        BB,
        BD,
        BE,
        BF,
        BG,
        BH,
        BI,
        BJ,
        BL,
        BM,
        BN,
        BO,
        BQ,
        BR,
        BS,
        BT,
        BV,
        BW,
        BY,
        BZ,
        CA,
        CC,
        CD,
        CF,
        CG,
        CH,
        CI,
        CK,
        CL,
        CM,
        CN,
        CO,
        CR,
        CU,
        CV,
        CW,
        CX,
        CY,
        CZ,
        DE,
        DJ,
        DK,
        DM,
        DO,
        DZ,
        EC,
        EE,
        EG,
        EH,
        ER,
        ES,
        ET,
        FI,
        FJ,
        FK,
        FM,
        FO,
        FR,
        GA,
        GB,
        GD,
        GE,
        GF,
        GG,
        GH,
        GI,
        GL,
        GM,
        GN,
        GP,
        GQ,
        GR,
        GS,
        GT,
        GU,
        GW,
        GY,
        HK,
        HM,
        HN,
        HR,
        HT,
        HU,
        ID,
        IE,
        IL,
        IM,
        IN,
        IO,
        IQ,
        IR,
        IS,
        IT,
        JE,
        JM,
        JO,
        JP,
        KE,
        KG,
        KH,
        KI,
        KM,
        KN,
        KP,
        KR,
        KW,
        KY,
        KZ,
        LA,
        LB,
        LC,
        LI,
        LK,
        LR,
        LS,
        LT,
        LU,
        LV,
        LY,
        MA,
        MC,
        MD,
        ME,
        MF,
        MG,
        MH,
        MK,
        ML,
        MM,
        MN,
        MO,
        MP,
        MQ,
        MR,
        MS,
        MT,
        MU,
        MV,
        MW,
        MX,
        MY,
        MZ,
        NA,
        NC,
        NE,
        NF,
        NG,
        NI,
        NL,
        NO,
        NP,
        NR,
        NU,
        NZ,
        OM,
        PA,
        PE,
        PF,
        PG,
        PH,
        PK,
        PL,
        PM,
        PN,
        PR,
        PS,
        PT,
        PW,
        PY,
        QA,
        RE,
        RO,
        RS,
        RU,
        RW,
        SA,
        SB,
        SC,
        SD,
        SE,
        SG,
        SH,
        SI,
        SJ,
        SK,
        SL,
        SM,
        SN,
        SO,
        SR,
        SS,
        ST,
        SV,
        SX,
        SY,
        SZ,
        TC,
        TD,
        TF,
        TG,
        TH,
        TJ,
        TK,
        TL,
        TM,
        TN,
        TO,
        TR,
        TT,
        TV,
        TW,
        TZ,
        UA,
        UG,
        UM,
        US,
        UY,
        UZ,
        VA,
        VC,
        VE,
        VG,
        VI,
        VN,
        VU,
        WF,
        WS,
        YE,
        YT,
        ZA,
        ZM,
        ZW,
        AC,
        TA,
        XK;

        /** The value of a GraphQL name, or null for null or a name this build does not know. */
        public static CountryCode fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }


    public enum CropRegion {
        CENTER,
        TOP,
        BOTTOM,
        LEFT,
        RIGHT;

        /** The value of a GraphQL name, or null for null or a name this build does not know. */
        public static CropRegion fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }


    public interface CurrencyQueryDefinition {
        void define(CurrencyQuery _queryBuilder);
    }

    public static class CurrencyQuery extends Query<CurrencyQuery> {
        CurrencyQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CurrencyQuery isoCode() {
            startField("isoCode");
            return this;
        }

        public CurrencyQuery name() {
            startField("name");
            return this;
        }

        public CurrencyQuery symbol() {
            startField("symbol");
            return this;
        }
    }


    public static class Currency extends AbstractResponse<Currency> {
        public Currency(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "isoCode": {
                        responseData.put(key, value.isJsonNull() ? null : CurrencyCode.fromGraphQl(jsonAsString(value, key)));
                        break;
                    }
                    case "name": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "symbol": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "Currency";
        }

        public CurrencyCode getIsoCode() {
            return (CurrencyCode) get("isoCode");
        }

        public String getName() {
            return (String) get("name");
        }

        public String getSymbol() {
            return (String) get("symbol");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public enum CurrencyCode {
        ADP,
        AED,
        AFA,
        AFN,
        ALL,
        AMD,
        ANG,
        AOA,
        ARS,
        ATS,
        AUD,
        AWG,
        AYM,
        AZM,
        AZN,
        BAM,
        BBD,
        BDT,
        BEF,
        BGL,
        BGN,
        BHD,
        BIF,
        BMD,
        BND,
        BOB,
        BOV,
        BRL,
        BSD,
        BTN,
        BWP,
        BYB,
        BYN,
        BYR,
        BZD,
        CAD,
        CDF,
        CHE,
        CHF,
        CHW,
        CLF,
        CLP,
        CNY,
        COP,
        COU,
        CRC,
        CSD,
        CUC,
        CUP,
        CVE,
        CYP,
        CZK,
        DEM,
        DJF,
        DKK,
        DOP,
        DZD,
        EEK,
        EGP,
        ERN,
        ESP,
        ETB,
        EUR,
        FIM,
        FJD,
        FKP,
        FRF,
        GBP,
        GEL,
        GHC,
        GHS,
        GIP,
        GMD,
        GNF,
        GRD,
        GTQ,
        GWP,
        GYD,
        HKD,
        HNL,
        HRK,
        HTG,
        HUF,
        IDR,
        IEP,
        ILS,
        INR,
        IQD,
        IRR,
        ISK,
        ITL,
        JMD,
        JOD,
        JPY,
        KES,
        KGS,
        KHR,
        KMF,
        KPW,
        KRW,
        KWD,
        KYD,
        KZT,
        LAK,
        LBP,
        LKR,
        LRD,
        LSL,
        LTL,
        LUF,
        LVL,
        LYD,
        MAD,
        MDL,
        MGA,
        MGF,
        MKD,
        MMK,
        MNT,
        MOP,
        MRO,
        MRU,
        MTL,
        MUR,
        MVR,
        MWK,
        MXN,
        MXV,
        MYR,
        MZM,
        MZN,
        NAD,
        NGN,
        NIO,
        NLG,
        NOK,
        NPR,
        NZD,
        OMR,
        PAB,
        PEN,
        PGK,
        PHP,
        PKR,
        PLN,
        PTE,
        PYG,
        QAR,
        ROL,
        RON,
        RSD,
        RUB,
        RUR,
        RWF,
        SAR,
        SBD,
        SCR,
        SDD,
        SDG,
        SEK,
        SGD,
        SHP,
        SIT,
        SKK,
        SLE,
        SLL,
        SOS,
        SRD,
        SRG,
        SSP,
        STD,
        STN,
        SVC,
        SYP,
        SZL,
        THB,
        TJS,
        TMM,
        TMT,
        TND,
        TOP,
        TPE,
        TRL,
        TRY,
        TTD,
        TWD,
        TZS,
        UAH,
        UGX,
        USD,
        USN,
        USS,
        UYI,
        UYU,
        UZS,
        VEB,
        VED,
        VEF,
        VES,
        VND,
        VUV,
        WST,
        XAF,
        XAG,
        XAU,
        XBA,
        XBB,
        XBC,
        XBD,
        XCD,
        XCG,
        XDR,
        XFO,
        XFU,
        XOF,
        XPD,
        XPF,
        XPT,
        XSU,
        XTS,
        XUA,
        XXX,
        YER,
        YUM,
        ZAR,
        ZMK,
        ZMW,
        ZWD,
        ZWG,
        ZWL,
        ZWN,
        ZWR;

        /** The value of a GraphQL name, or null for null or a name this build does not know. */
        public static CurrencyCode fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }


    public interface CustomerQueryDefinition {
        void define(CustomerQuery _queryBuilder);
    }

    public static class CustomerQuery extends Query<CustomerQuery> {
        CustomerQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerQuery id() {
            startField("id");
            return this;
        }

        public CustomerQuery email() {
            startField("email");
            return this;
        }

        public CustomerQuery firstName() {
            startField("firstName");
            return this;
        }

        public CustomerQuery lastName() {
            startField("lastName");
            return this;
        }

        public CustomerQuery displayName() {
            startField("displayName");
            return this;
        }

        public CustomerQuery phone() {
            startField("phone");
            return this;
        }

        public CustomerQuery tags() {
            startField("tags");
            return this;
        }

        public CustomerQuery createdAt() {
            startField("createdAt");
            return this;
        }

        public CustomerQuery updatedAt() {
            startField("updatedAt");
            return this;
        }

        public CustomerQuery defaultAddress(MailingAddressQueryDefinition queryDef) {
            startField("defaultAddress");
            _queryBuilder.append('{');
            queryDef.define(new MailingAddressQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class AddressesArguments extends Arguments {
            AddressesArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public AddressesArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public AddressesArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }
        }

        public interface AddressesArgumentsDefinition {
            void define(AddressesArguments args);
        }

        public CustomerQuery addresses(AddressesArgumentsDefinition argsDef, MailingAddressConnectionQueryDefinition queryDef) {
            startField("addresses");
            AddressesArguments optionalArguments = new AddressesArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            AddressesArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new MailingAddressConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class OrdersArguments extends Arguments {
            OrdersArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public OrdersArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public OrdersArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }

            public OrdersArguments reverse(Boolean value) {
                if (value != null) {
                    startArgument("reverse");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public OrdersArguments sortKey(OrderSortKeys value) {
                if (value != null) {
                    startArgument("sortKey");
                    _queryBuilder.append(value.toString());
                }
                return this;
            }
        }

        public interface OrdersArgumentsDefinition {
            void define(OrdersArguments args);
        }

        public CustomerQuery orders(OrdersArgumentsDefinition argsDef, OrderConnectionQueryDefinition queryDef) {
            startField("orders");
            OrdersArguments optionalArguments = new OrdersArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            OrdersArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new OrderConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class Customer extends AbstractResponse<Customer> {
        public Customer(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "email": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "firstName": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "lastName": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "displayName": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "phone": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "tags": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> jsonAsString(element, key)));
                        break;
                    }
                    case "createdAt": {
                        responseData.put(key, value.isJsonNull() ? null : DateTime.parse(jsonAsString(value, key), ISODateTimeFormat.dateTimeParser().withOffsetParsed()));
                        break;
                    }
                    case "updatedAt": {
                        responseData.put(key, value.isJsonNull() ? null : DateTime.parse(jsonAsString(value, key), ISODateTimeFormat.dateTimeParser().withOffsetParsed()));
                        break;
                    }
                    case "defaultAddress": {
                        responseData.put(key, value.isJsonNull() ? null : new MailingAddress(jsonAsObject(value, key)));
                        break;
                    }
                    case "addresses": {
                        responseData.put(key, value.isJsonNull() ? null : new MailingAddressConnection(jsonAsObject(value, key)));
                        break;
                    }
                    case "orders": {
                        responseData.put(key, value.isJsonNull() ? null : new OrderConnection(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "Customer";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getEmail() {
            return (String) get("email");
        }

        public String getFirstName() {
            return (String) get("firstName");
        }

        public String getLastName() {
            return (String) get("lastName");
        }

        public String getDisplayName() {
            return (String) get("displayName");
        }

        public String getPhone() {
            return (String) get("phone");
        }

        public List<String> getTags() {
            return (List<String>) get("tags");
        }

        public DateTime getCreatedAt() {
            return (DateTime) get("createdAt");
        }

        public DateTime getUpdatedAt() {
            return (DateTime) get("updatedAt");
        }

        public MailingAddress getDefaultAddress() {
            return (MailingAddress) get("defaultAddress");
        }

        public MailingAddressConnection getAddresses() {
            return (MailingAddressConnection) get("addresses");
        }

        public OrderConnection getOrders() {
            return (OrderConnection) get("orders");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "defaultAddress": return true;
                case "addresses": return true;
                case "orders": return true;
                default: return false;
            }
        }
    }


    public interface CustomerAccessTokenQueryDefinition {
        void define(CustomerAccessTokenQuery _queryBuilder);
    }

    public static class CustomerAccessTokenQuery extends Query<CustomerAccessTokenQuery> {
        CustomerAccessTokenQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerAccessTokenQuery accessToken() {
            startField("accessToken");
            return this;
        }

        public CustomerAccessTokenQuery expiresAt() {
            startField("expiresAt");
            return this;
        }
    }


    public static class CustomerAccessToken extends AbstractResponse<CustomerAccessToken> {
        public CustomerAccessToken(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "accessToken": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "expiresAt": {
                        responseData.put(key, value.isJsonNull() ? null : DateTime.parse(jsonAsString(value, key), ISODateTimeFormat.dateTimeParser().withOffsetParsed()));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CustomerAccessToken";
        }

        public String getAccessToken() {
            return (String) get("accessToken");
        }

        public DateTime getExpiresAt() {
            return (DateTime) get("expiresAt");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public static class CustomerAccessTokenCreateInput implements Serializable {
        private String email;
        private String password;

        public CustomerAccessTokenCreateInput(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public String getEmail() {
            return email;
        }

        public CustomerAccessTokenCreateInput setEmail(String email) {
            this.email = email;
            return this;
        }

        public String getPassword() {
            return password;
        }

        public CustomerAccessTokenCreateInput setPassword(String password) {
            this.password = password;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            String separator = "";
            _queryBuilder.append('{');
            _queryBuilder.append(separator);
            separator = ",";
            _queryBuilder.append("email:");
            if (email != null) {
                Query.appendQuotedString(_queryBuilder, email.toString());
            } else {
                _queryBuilder.append("null");
            }
            _queryBuilder.append(separator);
            separator = ",";
            _queryBuilder.append("password:");
            if (password != null) {
                Query.appendQuotedString(_queryBuilder, password.toString());
            } else {
                _queryBuilder.append("null");
            }
            _queryBuilder.append('}');
        }
    }


    public interface CustomerAccessTokenCreatePayloadQueryDefinition {
        void define(CustomerAccessTokenCreatePayloadQuery _queryBuilder);
    }

    public static class CustomerAccessTokenCreatePayloadQuery extends Query<CustomerAccessTokenCreatePayloadQuery> {
        CustomerAccessTokenCreatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerAccessTokenCreatePayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition queryDef) {
            startField("customerAccessToken");
            _queryBuilder.append('{');
            queryDef.define(new CustomerAccessTokenQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerAccessTokenCreatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition queryDef) {
            startField("customerUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CustomerUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CustomerAccessTokenCreatePayload extends AbstractResponse<CustomerAccessTokenCreatePayload> {
        public CustomerAccessTokenCreatePayload(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "customerAccessToken": {
                        responseData.put(key, value.isJsonNull() ? null : new CustomerAccessToken(jsonAsObject(value, key)));
                        break;
                    }
                    case "customerUserErrors": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CustomerUserError(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CustomerAccessTokenCreatePayload";
        }

        public CustomerAccessToken getCustomerAccessToken() {
            return (CustomerAccessToken) get("customerAccessToken");
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return (List<CustomerUserError>) get("customerUserErrors");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "customerAccessToken": return true;
                case "customerUserErrors": return true;
                default: return false;
            }
        }
    }


    public interface CustomerAccessTokenCreateWithMultipassPayloadQueryDefinition {
        void define(CustomerAccessTokenCreateWithMultipassPayloadQuery _queryBuilder);
    }

    public static class CustomerAccessTokenCreateWithMultipassPayloadQuery extends Query<CustomerAccessTokenCreateWithMultipassPayloadQuery> {
        CustomerAccessTokenCreateWithMultipassPayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerAccessTokenCreateWithMultipassPayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition queryDef) {
            startField("customerAccessToken");
            _queryBuilder.append('{');
            queryDef.define(new CustomerAccessTokenQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerAccessTokenCreateWithMultipassPayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition queryDef) {
            startField("customerUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CustomerUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CustomerAccessTokenCreateWithMultipassPayload extends AbstractResponse<CustomerAccessTokenCreateWithMultipassPayload> {
        public CustomerAccessTokenCreateWithMultipassPayload(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "customerAccessToken": {
                        responseData.put(key, value.isJsonNull() ? null : new CustomerAccessToken(jsonAsObject(value, key)));
                        break;
                    }
                    case "customerUserErrors": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CustomerUserError(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CustomerAccessTokenCreateWithMultipassPayload";
        }

        public CustomerAccessToken getCustomerAccessToken() {
            return (CustomerAccessToken) get("customerAccessToken");
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return (List<CustomerUserError>) get("customerUserErrors");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "customerAccessToken": return true;
                case "customerUserErrors": return true;
                default: return false;
            }
        }
    }


    public interface CustomerAccessTokenRenewPayloadQueryDefinition {
        void define(CustomerAccessTokenRenewPayloadQuery _queryBuilder);
    }

    public static class CustomerAccessTokenRenewPayloadQuery extends Query<CustomerAccessTokenRenewPayloadQuery> {
        CustomerAccessTokenRenewPayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerAccessTokenRenewPayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition queryDef) {
            startField("customerAccessToken");
            _queryBuilder.append('{');
            queryDef.define(new CustomerAccessTokenQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerAccessTokenRenewPayloadQuery userErrors(UserErrorQueryDefinition queryDef) {
            startField("userErrors");
            _queryBuilder.append('{');
            queryDef.define(new UserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CustomerAccessTokenRenewPayload extends AbstractResponse<CustomerAccessTokenRenewPayload> {
        public CustomerAccessTokenRenewPayload(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "customerAccessToken": {
                        responseData.put(key, value.isJsonNull() ? null : new CustomerAccessToken(jsonAsObject(value, key)));
                        break;
                    }
                    case "userErrors": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new UserError(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CustomerAccessTokenRenewPayload";
        }

        public CustomerAccessToken getCustomerAccessToken() {
            return (CustomerAccessToken) get("customerAccessToken");
        }

        public List<UserError> getUserErrors() {
            return (List<UserError>) get("userErrors");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "customerAccessToken": return true;
                case "userErrors": return true;
                default: return false;
            }
        }
    }


    public interface CustomerAddressCreatePayloadQueryDefinition {
        void define(CustomerAddressCreatePayloadQuery _queryBuilder);
    }

    public static class CustomerAddressCreatePayloadQuery extends Query<CustomerAddressCreatePayloadQuery> {
        CustomerAddressCreatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerAddressCreatePayloadQuery customerAddress(MailingAddressQueryDefinition queryDef) {
            startField("customerAddress");
            _queryBuilder.append('{');
            queryDef.define(new MailingAddressQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerAddressCreatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition queryDef) {
            startField("customerUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CustomerUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CustomerAddressCreatePayload extends AbstractResponse<CustomerAddressCreatePayload> {
        public CustomerAddressCreatePayload(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "customerAddress": {
                        responseData.put(key, value.isJsonNull() ? null : new MailingAddress(jsonAsObject(value, key)));
                        break;
                    }
                    case "customerUserErrors": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CustomerUserError(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CustomerAddressCreatePayload";
        }

        public MailingAddress getCustomerAddress() {
            return (MailingAddress) get("customerAddress");
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return (List<CustomerUserError>) get("customerUserErrors");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "customerAddress": return true;
                case "customerUserErrors": return true;
                default: return false;
            }
        }
    }


    public interface CustomerAddressDeletePayloadQueryDefinition {
        void define(CustomerAddressDeletePayloadQuery _queryBuilder);
    }

    public static class CustomerAddressDeletePayloadQuery extends Query<CustomerAddressDeletePayloadQuery> {
        CustomerAddressDeletePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerAddressDeletePayloadQuery deletedCustomerAddressId() {
            startField("deletedCustomerAddressId");
            return this;
        }

        public CustomerAddressDeletePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition queryDef) {
            startField("customerUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CustomerUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CustomerAddressDeletePayload extends AbstractResponse<CustomerAddressDeletePayload> {
        public CustomerAddressDeletePayload(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "deletedCustomerAddressId": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "customerUserErrors": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CustomerUserError(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CustomerAddressDeletePayload";
        }

        public String getDeletedCustomerAddressId() {
            return (String) get("deletedCustomerAddressId");
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return (List<CustomerUserError>) get("customerUserErrors");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "customerUserErrors": return true;
                default: return false;
            }
        }
    }


    public interface CustomerAddressUpdatePayloadQueryDefinition {
        void define(CustomerAddressUpdatePayloadQuery _queryBuilder);
    }

    public static class CustomerAddressUpdatePayloadQuery extends Query<CustomerAddressUpdatePayloadQuery> {
        CustomerAddressUpdatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerAddressUpdatePayloadQuery customerAddress(MailingAddressQueryDefinition queryDef) {
            startField("customerAddress");
            _queryBuilder.append('{');
            queryDef.define(new MailingAddressQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerAddressUpdatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition queryDef) {
            startField("customerUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CustomerUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CustomerAddressUpdatePayload extends AbstractResponse<CustomerAddressUpdatePayload> {
        public CustomerAddressUpdatePayload(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "customerAddress": {
                        responseData.put(key, value.isJsonNull() ? null : new MailingAddress(jsonAsObject(value, key)));
                        break;
                    }
                    case "customerUserErrors": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CustomerUserError(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CustomerAddressUpdatePayload";
        }

        public MailingAddress getCustomerAddress() {
            return (MailingAddress) get("customerAddress");
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return (List<CustomerUserError>) get("customerUserErrors");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "customerAddress": return true;
                case "customerUserErrors": return true;
                default: return false;
            }
        }
    }


    public static class CustomerCreateInput implements Serializable {
        private String email;
        private String password;
        private Input<String> firstName = Input.undefined();
        private Input<String> lastName = Input.undefined();
        private Input<String> phone = Input.undefined();

        public CustomerCreateInput(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public String getEmail() {
            return email;
        }

        public CustomerCreateInput setEmail(String email) {
            this.email = email;
            return this;
        }

        public String getPassword() {
            return password;
        }

        public CustomerCreateInput setPassword(String password) {
            this.password = password;
            return this;
        }

        public String getFirstName() {
            return firstName.getValue();
        }

        public CustomerCreateInput setFirstName(String firstName) {
            this.firstName = Input.optional(firstName);
            return this;
        }

        public String getLastName() {
            return lastName.getValue();
        }

        public CustomerCreateInput setLastName(String lastName) {
            this.lastName = Input.optional(lastName);
            return this;
        }

        public String getPhone() {
            return phone.getValue();
        }

        public CustomerCreateInput setPhone(String phone) {
            this.phone = Input.optional(phone);
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            String separator = "";
            _queryBuilder.append('{');
            _queryBuilder.append(separator);
            separator = ",";
            _queryBuilder.append("email:");
            if (email != null) {
                Query.appendQuotedString(_queryBuilder, email.toString());
            } else {
                _queryBuilder.append("null");
            }
            _queryBuilder.append(separator);
            separator = ",";
            _queryBuilder.append("password:");
            if (password != null) {
                Query.appendQuotedString(_queryBuilder, password.toString());
            } else {
                _queryBuilder.append("null");
            }
            if (firstName.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("firstName:");
                if (firstName.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, firstName.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (lastName.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("lastName:");
                if (lastName.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, lastName.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (phone.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("phone:");
                if (phone.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, phone.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            _queryBuilder.append('}');
        }
    }


    public interface CustomerCreatePayloadQueryDefinition {
        void define(CustomerCreatePayloadQuery _queryBuilder);
    }

    public static class CustomerCreatePayloadQuery extends Query<CustomerCreatePayloadQuery> {
        CustomerCreatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerCreatePayloadQuery customer(CustomerQueryDefinition queryDef) {
            startField("customer");
            _queryBuilder.append('{');
            queryDef.define(new CustomerQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerCreatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition queryDef) {
            startField("customerUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CustomerUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CustomerCreatePayload extends AbstractResponse<CustomerCreatePayload> {
        public CustomerCreatePayload(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "customer": {
                        responseData.put(key, value.isJsonNull() ? null : new Customer(jsonAsObject(value, key)));
                        break;
                    }
                    case "customerUserErrors": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CustomerUserError(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CustomerCreatePayload";
        }

        public Customer getCustomer() {
            return (Customer) get("customer");
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return (List<CustomerUserError>) get("customerUserErrors");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "customer": return true;
                case "customerUserErrors": return true;
                default: return false;
            }
        }
    }


    public enum CustomerErrorCode {
        BLANK,
        INVALID,
        TAKEN,
        TOO_LONG,
        TOO_SHORT,
        UNIDENTIFIED_CUSTOMER,
        CUSTOMER_DISABLED,
        PASSWORD_STARTS_OR_ENDS_WITH_WHITESPACE,
        CONTAINS_HTML_TAGS,
        CONTAINS_URL,
        TOKEN_INVALID,
        ALREADY_ENABLED,
        NOT_FOUND,
        BAD_DOMAIN,
        INVALID_MULTIPASS_REQUEST;

        /** The value of a GraphQL name, or null for null or a name this build does not know. */
        public static CustomerErrorCode fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }


    public interface CustomerRecoverPayloadQueryDefinition {
        void define(CustomerRecoverPayloadQuery _queryBuilder);
    }

    public static class CustomerRecoverPayloadQuery extends Query<CustomerRecoverPayloadQuery> {
        CustomerRecoverPayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerRecoverPayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition queryDef) {
            startField("customerUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CustomerUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CustomerRecoverPayload extends AbstractResponse<CustomerRecoverPayload> {
        public CustomerRecoverPayload(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "customerUserErrors": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CustomerUserError(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CustomerRecoverPayload";
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return (List<CustomerUserError>) get("customerUserErrors");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "customerUserErrors": return true;
                default: return false;
            }
        }
    }


    public static class CustomerUpdateInput implements Serializable {
        private Input<String> email = Input.undefined();
        private Input<String> password = Input.undefined();
        private Input<String> firstName = Input.undefined();
        private Input<String> lastName = Input.undefined();
        private Input<String> phone = Input.undefined();

        public CustomerUpdateInput() {
        }

        public String getEmail() {
            return email.getValue();
        }

        public CustomerUpdateInput setEmail(String email) {
            this.email = Input.optional(email);
            return this;
        }

        public String getPassword() {
            return password.getValue();
        }

        public CustomerUpdateInput setPassword(String password) {
            this.password = Input.optional(password);
            return this;
        }

        public String getFirstName() {
            return firstName.getValue();
        }

        public CustomerUpdateInput setFirstName(String firstName) {
            this.firstName = Input.optional(firstName);
            return this;
        }

        public String getLastName() {
            return lastName.getValue();
        }

        public CustomerUpdateInput setLastName(String lastName) {
            this.lastName = Input.optional(lastName);
            return this;
        }

        public String getPhone() {
            return phone.getValue();
        }

        public CustomerUpdateInput setPhone(String phone) {
            this.phone = Input.optional(phone);
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            String separator = "";
            _queryBuilder.append('{');
            if (email.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("email:");
                if (email.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, email.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (password.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("password:");
                if (password.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, password.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (firstName.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("firstName:");
                if (firstName.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, firstName.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (lastName.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("lastName:");
                if (lastName.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, lastName.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (phone.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("phone:");
                if (phone.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, phone.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            _queryBuilder.append('}');
        }
    }


    public interface CustomerUpdatePayloadQueryDefinition {
        void define(CustomerUpdatePayloadQuery _queryBuilder);
    }

    public static class CustomerUpdatePayloadQuery extends Query<CustomerUpdatePayloadQuery> {
        CustomerUpdatePayloadQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerUpdatePayloadQuery customer(CustomerQueryDefinition queryDef) {
            startField("customer");
            _queryBuilder.append('{');
            queryDef.define(new CustomerQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerUpdatePayloadQuery customerAccessToken(CustomerAccessTokenQueryDefinition queryDef) {
            startField("customerAccessToken");
            _queryBuilder.append('{');
            queryDef.define(new CustomerAccessTokenQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public CustomerUpdatePayloadQuery customerUserErrors(CustomerUserErrorQueryDefinition queryDef) {
            startField("customerUserErrors");
            _queryBuilder.append('{');
            queryDef.define(new CustomerUserErrorQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class CustomerUpdatePayload extends AbstractResponse<CustomerUpdatePayload> {
        public CustomerUpdatePayload(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "customer": {
                        responseData.put(key, value.isJsonNull() ? null : new Customer(jsonAsObject(value, key)));
                        break;
                    }
                    case "customerAccessToken": {
                        responseData.put(key, value.isJsonNull() ? null : new CustomerAccessToken(jsonAsObject(value, key)));
                        break;
                    }
                    case "customerUserErrors": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new CustomerUserError(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CustomerUpdatePayload";
        }

        public Customer getCustomer() {
            return (Customer) get("customer");
        }

        public CustomerAccessToken getCustomerAccessToken() {
            return (CustomerAccessToken) get("customerAccessToken");
        }

        public List<CustomerUserError> getCustomerUserErrors() {
            return (List<CustomerUserError>) get("customerUserErrors");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "customer": return true;
                case "customerAccessToken": return true;
                case "customerUserErrors": return true;
                default: return false;
            }
        }
    }


    public interface CustomerUserErrorQueryDefinition {
        void define(CustomerUserErrorQuery _queryBuilder);
    }

    public static class CustomerUserErrorQuery extends Query<CustomerUserErrorQuery> {
        CustomerUserErrorQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public CustomerUserErrorQuery code() {
            startField("code");
            return this;
        }

        public CustomerUserErrorQuery field() {
            startField("field");
            return this;
        }

        public CustomerUserErrorQuery message() {
            startField("message");
            return this;
        }
    }


    public static class CustomerUserError extends AbstractResponse<CustomerUserError> {
        public CustomerUserError(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "code": {
                        responseData.put(key, value.isJsonNull() ? null : CustomerErrorCode.fromGraphQl(jsonAsString(value, key)));
                        break;
                    }
                    case "field": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> jsonAsString(element, key)));
                        break;
                    }
                    case "message": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "CustomerUserError";
        }

        public CustomerErrorCode getCode() {
            return (CustomerErrorCode) get("code");
        }

        public List<String> getField() {
            return (List<String>) get("field");
        }

        public String getMessage() {
            return (String) get("message");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public static class DeliveryAddressInput implements Serializable {
        private Input<MailingAddressInput> deliveryAddress = Input.undefined();

        public DeliveryAddressInput() {
        }

        public MailingAddressInput getDeliveryAddress() {
            return deliveryAddress.getValue();
        }

        public DeliveryAddressInput setDeliveryAddress(MailingAddressInput deliveryAddress) {
            this.deliveryAddress = Input.optional(deliveryAddress);
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            String separator = "";
            _queryBuilder.append('{');
            if (deliveryAddress.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("deliveryAddress:");
                if (deliveryAddress.getValue() != null) {
                    deliveryAddress.getValue().appendTo(_queryBuilder);
                } else {
                    _queryBuilder.append("null");
                }
            }
            _queryBuilder.append('}');
        }
    }


    public interface ExternalVideoQueryDefinition {
        void define(ExternalVideoQuery _queryBuilder);
    }

    public static class ExternalVideoQuery extends Query<ExternalVideoQuery> {
        ExternalVideoQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public ExternalVideoQuery id() {
            startField("id");
            return this;
        }

        public ExternalVideoQuery originUrl() {
            startField("originUrl");
            return this;
        }

        public ExternalVideoQuery host() {
            startField("host");
            return this;
        }

        public ExternalVideoQuery previewImage(ImageQueryDefinition queryDef) {
            startField("previewImage");
            _queryBuilder.append('{');
            queryDef.define(new ImageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class ExternalVideo extends AbstractResponse<ExternalVideo> implements Node, Media {
        public ExternalVideo(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "originUrl": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "host": {
                        responseData.put(key, value.isJsonNull() ? null : MediaHost.fromGraphQl(jsonAsString(value, key)));
                        break;
                    }
                    case "previewImage": {
                        responseData.put(key, value.isJsonNull() ? null : new Image(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "ExternalVideo";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getOriginUrl() {
            return (String) get("originUrl");
        }

        public MediaHost getHost() {
            return (MediaHost) get("host");
        }

        public Image getPreviewImage() {
            return (Image) get("previewImage");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "previewImage": return true;
                default: return false;
            }
        }
    }


    public interface FilterQueryDefinition {
        void define(FilterQuery _queryBuilder);
    }

    public static class FilterQuery extends Query<FilterQuery> {
        FilterQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public FilterQuery id() {
            startField("id");
            return this;
        }

        public FilterQuery label() {
            startField("label");
            return this;
        }

        public FilterQuery type() {
            startField("type");
            return this;
        }

        public FilterQuery values(FilterValueQueryDefinition queryDef) {
            startField("values");
            _queryBuilder.append('{');
            queryDef.define(new FilterValueQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class Filter extends AbstractResponse<Filter> {
        public Filter(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "label": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "type": {
                        responseData.put(key, value.isJsonNull() ? null : FilterType.fromGraphQl(jsonAsString(value, key)));
                        break;
                    }
                    case "values": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new FilterValue(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "Filter";
        }

        public String getId() {
            return (String) get("id");
        }

        public String getLabel() {
            return (String) get("label");
        }

        public FilterType getType() {
            return (FilterType) get("type");
        }

        public List<FilterValue> getValues() {
            return (List<FilterValue>) get("values");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "values": return true;
                default: return false;
            }
        }
    }


    public enum FilterType {
        LIST,
        PRICE_RANGE,
        BOOLEAN;

        /** The value of a GraphQL name, or null for null or a name this build does not know. */
        public static FilterType fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }


    public interface FilterValueQueryDefinition {
        void define(FilterValueQuery _queryBuilder);
    }

    public static class FilterValueQuery extends Query<FilterValueQuery> {
        FilterValueQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public FilterValueQuery id() {
            startField("id");
            return this;
        }

        public FilterValueQuery label() {
            startField("label");
            return this;
        }

        public FilterValueQuery count() {
            startField("count");
            return this;
        }

        public FilterValueQuery input() {
            startField("input");
            return this;
        }
    }


    public static class FilterValue extends AbstractResponse<FilterValue> {
        public FilterValue(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "label": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "count": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsInteger(value, key));
                        break;
                    }
                    case "input": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "FilterValue";
        }

        public String getId() {
            return (String) get("id");
        }

        public String getLabel() {
            return (String) get("label");
        }

        public Integer getCount() {
            return (Integer) get("count");
        }

        public String getInput() {
            return (String) get("input");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface FulfillmentQueryDefinition {
        void define(FulfillmentQuery _queryBuilder);
    }

    public static class FulfillmentQuery extends Query<FulfillmentQuery> {
        FulfillmentQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public FulfillmentQuery trackingCompany() {
            startField("trackingCompany");
            return this;
        }

        public FulfillmentQuery trackingInfo(FulfillmentTrackingInfoQueryDefinition queryDef) {
            startField("trackingInfo");
            _queryBuilder.append('{');
            queryDef.define(new FulfillmentTrackingInfoQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class FulfillmentLineItemsArguments extends Arguments {
            FulfillmentLineItemsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public FulfillmentLineItemsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public FulfillmentLineItemsArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }
        }

        public interface FulfillmentLineItemsArgumentsDefinition {
            void define(FulfillmentLineItemsArguments args);
        }

        public FulfillmentQuery fulfillmentLineItems(FulfillmentLineItemsArgumentsDefinition argsDef, FulfillmentLineItemConnectionQueryDefinition queryDef) {
            startField("fulfillmentLineItems");
            FulfillmentLineItemsArguments optionalArguments = new FulfillmentLineItemsArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            FulfillmentLineItemsArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new FulfillmentLineItemConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class Fulfillment extends AbstractResponse<Fulfillment> {
        public Fulfillment(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "trackingCompany": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "trackingInfo": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new FulfillmentTrackingInfo(jsonAsObject(element, key))));
                        break;
                    }
                    case "fulfillmentLineItems": {
                        responseData.put(key, value.isJsonNull() ? null : new FulfillmentLineItemConnection(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "Fulfillment";
        }

        public String getTrackingCompany() {
            return (String) get("trackingCompany");
        }

        public List<FulfillmentTrackingInfo> getTrackingInfo() {
            return (List<FulfillmentTrackingInfo>) get("trackingInfo");
        }

        public FulfillmentLineItemConnection getFulfillmentLineItems() {
            return (FulfillmentLineItemConnection) get("fulfillmentLineItems");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "trackingInfo": return true;
                case "fulfillmentLineItems": return true;
                default: return false;
            }
        }
    }


    public interface FulfillmentLineItemQueryDefinition {
        void define(FulfillmentLineItemQuery _queryBuilder);
    }

    public static class FulfillmentLineItemQuery extends Query<FulfillmentLineItemQuery> {
        FulfillmentLineItemQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public FulfillmentLineItemQuery quantity() {
            startField("quantity");
            return this;
        }

        public FulfillmentLineItemQuery lineItem(OrderLineItemQueryDefinition queryDef) {
            startField("lineItem");
            _queryBuilder.append('{');
            queryDef.define(new OrderLineItemQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class FulfillmentLineItem extends AbstractResponse<FulfillmentLineItem> {
        public FulfillmentLineItem(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "quantity": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsInteger(value, key));
                        break;
                    }
                    case "lineItem": {
                        responseData.put(key, value.isJsonNull() ? null : new OrderLineItem(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "FulfillmentLineItem";
        }

        public Integer getQuantity() {
            return (Integer) get("quantity");
        }

        public OrderLineItem getLineItem() {
            return (OrderLineItem) get("lineItem");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "lineItem": return true;
                default: return false;
            }
        }
    }


    public interface FulfillmentLineItemConnectionQueryDefinition {
        void define(FulfillmentLineItemConnectionQuery _queryBuilder);
    }

    public static class FulfillmentLineItemConnectionQuery extends Query<FulfillmentLineItemConnectionQuery> {
        FulfillmentLineItemConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public FulfillmentLineItemConnectionQuery edges(FulfillmentLineItemEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new FulfillmentLineItemEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class FulfillmentLineItemConnection extends AbstractResponse<FulfillmentLineItemConnection> {
        public FulfillmentLineItemConnection(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "edges": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new FulfillmentLineItemEdge(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "FulfillmentLineItemConnection";
        }

        public List<FulfillmentLineItemEdge> getEdges() {
            return (List<FulfillmentLineItemEdge>) get("edges");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "edges": return true;
                default: return false;
            }
        }
    }


    public interface FulfillmentLineItemEdgeQueryDefinition {
        void define(FulfillmentLineItemEdgeQuery _queryBuilder);
    }

    public static class FulfillmentLineItemEdgeQuery extends Query<FulfillmentLineItemEdgeQuery> {
        FulfillmentLineItemEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public FulfillmentLineItemEdgeQuery cursor() {
            startField("cursor");
            return this;
        }

        public FulfillmentLineItemEdgeQuery node(FulfillmentLineItemQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new FulfillmentLineItemQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class FulfillmentLineItemEdge extends AbstractResponse<FulfillmentLineItemEdge> {
        public FulfillmentLineItemEdge(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cursor": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "node": {
                        responseData.put(key, value.isJsonNull() ? null : new FulfillmentLineItem(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "FulfillmentLineItemEdge";
        }

        public String getCursor() {
            return (String) get("cursor");
        }

        public FulfillmentLineItem getNode() {
            return (FulfillmentLineItem) get("node");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "node": return true;
                default: return false;
            }
        }
    }


    public interface FulfillmentTrackingInfoQueryDefinition {
        void define(FulfillmentTrackingInfoQuery _queryBuilder);
    }

    public static class FulfillmentTrackingInfoQuery extends Query<FulfillmentTrackingInfoQuery> {
        FulfillmentTrackingInfoQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public FulfillmentTrackingInfoQuery number() {
            startField("number");
            return this;
        }

        public FulfillmentTrackingInfoQuery url() {
            startField("url");
            return this;
        }
    }


    public static class FulfillmentTrackingInfo extends AbstractResponse<FulfillmentTrackingInfo> {
        public FulfillmentTrackingInfo(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "number": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "url": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "FulfillmentTrackingInfo";
        }

        public String getNumber() {
            return (String) get("number");
        }

        public String getUrl() {
            return (String) get("url");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public static class HasMetafieldsIdentifier implements Serializable {
        private String key;
        private Input<String> namespace = Input.undefined();

        public HasMetafieldsIdentifier(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public HasMetafieldsIdentifier setKey(String key) {
            this.key = key;
            return this;
        }

        public String getNamespace() {
            return namespace.getValue();
        }

        public HasMetafieldsIdentifier setNamespace(String namespace) {
            this.namespace = Input.optional(namespace);
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            String separator = "";
            _queryBuilder.append('{');
            _queryBuilder.append(separator);
            separator = ",";
            _queryBuilder.append("key:");
            if (key != null) {
                Query.appendQuotedString(_queryBuilder, key.toString());
            } else {
                _queryBuilder.append("null");
            }
            if (namespace.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("namespace:");
                if (namespace.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, namespace.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            _queryBuilder.append('}');
        }
    }


    public interface ImageQueryDefinition {
        void define(ImageQuery _queryBuilder);
    }

    public static class ImageQuery extends Query<ImageQuery> {
        ImageQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ImageQuery id() {
            startField("id");
            return this;
        }

        public class UrlArguments extends Arguments {
            UrlArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public UrlArguments transform(ImageTransformInput value) {
                if (value != null) {
                    startArgument("transform");
                    value.appendTo(_queryBuilder);
                }
                return this;
            }
        }

        public interface UrlArgumentsDefinition {
            void define(UrlArguments args);
        }

        public ImageQuery url() {
            return url(args -> {});
        }

        public ImageQuery url(UrlArgumentsDefinition argsDef) {
            startField("url");
            UrlArguments optionalArguments = new UrlArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            UrlArguments.end(optionalArguments);
            return this;
        }

        public ImageQuery altText() {
            startField("altText");
            return this;
        }

        public ImageQuery originalSrc() {
            startField("originalSrc");
            return this;
        }

        public ImageQuery width() {
            startField("width");
            return this;
        }

        public ImageQuery height() {
            startField("height");
            return this;
        }
    }


    public static class Image extends AbstractResponse<Image> {
        public Image(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "url": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "altText": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "originalSrc": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "width": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsInteger(value, key));
                        break;
                    }
                    case "height": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsInteger(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "Image";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getUrl() {
            return (String) get("url");
        }

        public String getAltText() {
            return (String) get("altText");
        }

        public String getOriginalSrc() {
            return (String) get("originalSrc");
        }

        public Integer getWidth() {
            return (Integer) get("width");
        }

        public Integer getHeight() {
            return (Integer) get("height");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface ImageConnectionQueryDefinition {
        void define(ImageConnectionQuery _queryBuilder);
    }

    public static class ImageConnectionQuery extends Query<ImageConnectionQuery> {
        ImageConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ImageConnectionQuery edges(ImageEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new ImageEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class ImageConnection extends AbstractResponse<ImageConnection> {
        public ImageConnection(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "edges": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new ImageEdge(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "ImageConnection";
        }

        public List<ImageEdge> getEdges() {
            return (List<ImageEdge>) get("edges");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "edges": return true;
                default: return false;
            }
        }
    }


    public interface ImageEdgeQueryDefinition {
        void define(ImageEdgeQuery _queryBuilder);
    }

    public static class ImageEdgeQuery extends Query<ImageEdgeQuery> {
        ImageEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ImageEdgeQuery cursor() {
            startField("cursor");
            return this;
        }

        public ImageEdgeQuery node(ImageQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new ImageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class ImageEdge extends AbstractResponse<ImageEdge> {
        public ImageEdge(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cursor": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "node": {
                        responseData.put(key, value.isJsonNull() ? null : new Image(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "ImageEdge";
        }

        public String getCursor() {
            return (String) get("cursor");
        }

        public Image getNode() {
            return (Image) get("node");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "node": return true;
                default: return false;
            }
        }
    }


    public static class ImageTransformInput implements Serializable {
        private Input<CropRegion> crop = Input.undefined();
        private Input<Integer> maxWidth = Input.undefined();
        private Input<Integer> maxHeight = Input.undefined();
        private Input<Integer> scale = Input.undefined();

        public ImageTransformInput() {
        }

        public CropRegion getCrop() {
            return crop.getValue();
        }

        public ImageTransformInput setCrop(CropRegion crop) {
            this.crop = Input.optional(crop);
            return this;
        }

        public Integer getMaxWidth() {
            return maxWidth.getValue();
        }

        public ImageTransformInput setMaxWidth(Integer maxWidth) {
            this.maxWidth = Input.optional(maxWidth);
            return this;
        }

        public Integer getMaxHeight() {
            return maxHeight.getValue();
        }

        public ImageTransformInput setMaxHeight(Integer maxHeight) {
            this.maxHeight = Input.optional(maxHeight);
            return this;
        }

        public Integer getScale() {
            return scale.getValue();
        }

        public ImageTransformInput setScale(Integer scale) {
            this.scale = Input.optional(scale);
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            String separator = "";
            _queryBuilder.append('{');
            if (crop.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("crop:");
                if (crop.getValue() != null) {
                    _queryBuilder.append(crop.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (maxWidth.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("maxWidth:");
                if (maxWidth.getValue() != null) {
                    _queryBuilder.append(maxWidth.getValue());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (maxHeight.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("maxHeight:");
                if (maxHeight.getValue() != null) {
                    _queryBuilder.append(maxHeight.getValue());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (scale.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("scale:");
                if (scale.getValue() != null) {
                    _queryBuilder.append(scale.getValue());
                } else {
                    _queryBuilder.append("null");
                }
            }
            _queryBuilder.append('}');
        }
    }


    public interface LocalizationQueryDefinition {
        void define(LocalizationQuery _queryBuilder);
    }

    public static class LocalizationQuery extends Query<LocalizationQuery> {
        LocalizationQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public LocalizationQuery country(CountryQueryDefinition queryDef) {
            startField("country");
            _queryBuilder.append('{');
            queryDef.define(new CountryQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public LocalizationQuery availableCountries(CountryQueryDefinition queryDef) {
            startField("availableCountries");
            _queryBuilder.append('{');
            queryDef.define(new CountryQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class Localization extends AbstractResponse<Localization> {
        public Localization(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "country": {
                        responseData.put(key, value.isJsonNull() ? null : new Country(jsonAsObject(value, key)));
                        break;
                    }
                    case "availableCountries": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new Country(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "Localization";
        }

        public Country getCountry() {
            return (Country) get("country");
        }

        public List<Country> getAvailableCountries() {
            return (List<Country>) get("availableCountries");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "country": return true;
                case "availableCountries": return true;
                default: return false;
            }
        }
    }


    public interface MailingAddressQueryDefinition {
        void define(MailingAddressQuery _queryBuilder);
    }

    public static class MailingAddressQuery extends Query<MailingAddressQuery> {
        MailingAddressQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public MailingAddressQuery id() {
            startField("id");
            return this;
        }

        public MailingAddressQuery address1() {
            startField("address1");
            return this;
        }

        public MailingAddressQuery address2() {
            startField("address2");
            return this;
        }

        public MailingAddressQuery city() {
            startField("city");
            return this;
        }

        public MailingAddressQuery company() {
            startField("company");
            return this;
        }

        public MailingAddressQuery country() {
            startField("country");
            return this;
        }

        public MailingAddressQuery countryCode() {
            startField("countryCode");
            return this;
        }

        public MailingAddressQuery formattedArea() {
            startField("formattedArea");
            return this;
        }

        public MailingAddressQuery firstName() {
            startField("firstName");
            return this;
        }

        public MailingAddressQuery lastName() {
            startField("lastName");
            return this;
        }

        public MailingAddressQuery name() {
            startField("name");
            return this;
        }

        public MailingAddressQuery phone() {
            startField("phone");
            return this;
        }

        public MailingAddressQuery province() {
            startField("province");
            return this;
        }

        public MailingAddressQuery provinceCode() {
            startField("provinceCode");
            return this;
        }

        public MailingAddressQuery zip() {
            startField("zip");
            return this;
        }
    }


    public static class MailingAddress extends AbstractResponse<MailingAddress> implements Node {
        public MailingAddress(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "address1": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "address2": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "city": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "company": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "country": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "countryCode": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "formattedArea": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "firstName": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "lastName": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "name": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "phone": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "province": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "provinceCode": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "zip": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "MailingAddress";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getAddress1() {
            return (String) get("address1");
        }

        public String getAddress2() {
            return (String) get("address2");
        }

        public String getCity() {
            return (String) get("city");
        }

        public String getCompany() {
            return (String) get("company");
        }

        public String getCountry() {
            return (String) get("country");
        }

        public String getCountryCode() {
            return (String) get("countryCode");
        }

        public String getFormattedArea() {
            return (String) get("formattedArea");
        }

        public String getFirstName() {
            return (String) get("firstName");
        }

        public String getLastName() {
            return (String) get("lastName");
        }

        public String getName() {
            return (String) get("name");
        }

        public String getPhone() {
            return (String) get("phone");
        }

        public String getProvince() {
            return (String) get("province");
        }

        public String getProvinceCode() {
            return (String) get("provinceCode");
        }

        public String getZip() {
            return (String) get("zip");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface MailingAddressConnectionQueryDefinition {
        void define(MailingAddressConnectionQuery _queryBuilder);
    }

    public static class MailingAddressConnectionQuery extends Query<MailingAddressConnectionQuery> {
        MailingAddressConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public MailingAddressConnectionQuery edges(MailingAddressEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new MailingAddressEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class MailingAddressConnection extends AbstractResponse<MailingAddressConnection> {
        public MailingAddressConnection(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "edges": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new MailingAddressEdge(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "MailingAddressConnection";
        }

        public List<MailingAddressEdge> getEdges() {
            return (List<MailingAddressEdge>) get("edges");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "edges": return true;
                default: return false;
            }
        }
    }


    public interface MailingAddressEdgeQueryDefinition {
        void define(MailingAddressEdgeQuery _queryBuilder);
    }

    public static class MailingAddressEdgeQuery extends Query<MailingAddressEdgeQuery> {
        MailingAddressEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public MailingAddressEdgeQuery cursor() {
            startField("cursor");
            return this;
        }

        public MailingAddressEdgeQuery node(MailingAddressQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new MailingAddressQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class MailingAddressEdge extends AbstractResponse<MailingAddressEdge> {
        public MailingAddressEdge(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cursor": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "node": {
                        responseData.put(key, value.isJsonNull() ? null : new MailingAddress(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "MailingAddressEdge";
        }

        public String getCursor() {
            return (String) get("cursor");
        }

        public MailingAddress getNode() {
            return (MailingAddress) get("node");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "node": return true;
                default: return false;
            }
        }
    }


    public static class MailingAddressInput implements Serializable {
        private Input<String> address1 = Input.undefined();
        private Input<String> address2 = Input.undefined();
        private Input<String> city = Input.undefined();
        private Input<String> company = Input.undefined();
        private Input<String> country = Input.undefined();
        private Input<String> firstName = Input.undefined();
        private Input<String> lastName = Input.undefined();
        private Input<String> phone = Input.undefined();
        private Input<String> province = Input.undefined();
        private Input<String> zip = Input.undefined();

        public MailingAddressInput() {
        }

        public String getAddress1() {
            return address1.getValue();
        }

        public MailingAddressInput setAddress1(String address1) {
            this.address1 = Input.optional(address1);
            return this;
        }

        public String getAddress2() {
            return address2.getValue();
        }

        public MailingAddressInput setAddress2(String address2) {
            this.address2 = Input.optional(address2);
            return this;
        }

        public String getCity() {
            return city.getValue();
        }

        public MailingAddressInput setCity(String city) {
            this.city = Input.optional(city);
            return this;
        }

        public String getCompany() {
            return company.getValue();
        }

        public MailingAddressInput setCompany(String company) {
            this.company = Input.optional(company);
            return this;
        }

        public String getCountry() {
            return country.getValue();
        }

        public MailingAddressInput setCountry(String country) {
            this.country = Input.optional(country);
            return this;
        }

        public String getFirstName() {
            return firstName.getValue();
        }

        public MailingAddressInput setFirstName(String firstName) {
            this.firstName = Input.optional(firstName);
            return this;
        }

        public String getLastName() {
            return lastName.getValue();
        }

        public MailingAddressInput setLastName(String lastName) {
            this.lastName = Input.optional(lastName);
            return this;
        }

        public String getPhone() {
            return phone.getValue();
        }

        public MailingAddressInput setPhone(String phone) {
            this.phone = Input.optional(phone);
            return this;
        }

        public String getProvince() {
            return province.getValue();
        }

        public MailingAddressInput setProvince(String province) {
            this.province = Input.optional(province);
            return this;
        }

        public String getZip() {
            return zip.getValue();
        }

        public MailingAddressInput setZip(String zip) {
            this.zip = Input.optional(zip);
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            String separator = "";
            _queryBuilder.append('{');
            if (address1.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("address1:");
                if (address1.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, address1.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (address2.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("address2:");
                if (address2.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, address2.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (city.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("city:");
                if (city.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, city.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (company.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("company:");
                if (company.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, company.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (country.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("country:");
                if (country.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, country.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (firstName.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("firstName:");
                if (firstName.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, firstName.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (lastName.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("lastName:");
                if (lastName.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, lastName.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (phone.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("phone:");
                if (phone.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, phone.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (province.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("province:");
                if (province.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, province.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (zip.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("zip:");
                if (zip.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, zip.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            _queryBuilder.append('}');
        }
    }


    public interface MediaQueryDefinition {
        void define(MediaQuery _queryBuilder);
    }

    public static class MediaQuery extends Query<MediaQuery> {
        MediaQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("__typename");
        }

        public MediaQuery onMediaImage(MediaImageQueryDefinition queryDef) {
            startInlineFragment("MediaImage");
            queryDef.define(new MediaImageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MediaQuery onVideo(VideoQueryDefinition queryDef) {
            startInlineFragment("Video");
            queryDef.define(new VideoQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MediaQuery onExternalVideo(ExternalVideoQueryDefinition queryDef) {
            startInlineFragment("ExternalVideo");
            queryDef.define(new ExternalVideoQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public interface Media {
        String getGraphQlTypeName();
    }

    public static class UnknownMedia extends AbstractResponse<UnknownMedia> implements Media {
        public UnknownMedia(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public static Media create(JsonObject fields) throws SchemaViolationError {
            String typeName = fields.has("__typename") ? fields.get("__typename").getAsString() : "";
            switch (typeName) {
                case "MediaImage": return new MediaImage(fields);
                case "Video": return new Video(fields);
                case "ExternalVideo": return new ExternalVideo(fields);
                default: return new UnknownMedia(fields);
            }
        }

        public String getGraphQlTypeName() {
            return (String) get("__typename");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface MediaConnectionQueryDefinition {
        void define(MediaConnectionQuery _queryBuilder);
    }

    public static class MediaConnectionQuery extends Query<MediaConnectionQuery> {
        MediaConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public MediaConnectionQuery edges(MediaEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new MediaEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class MediaConnection extends AbstractResponse<MediaConnection> {
        public MediaConnection(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "edges": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new MediaEdge(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "MediaConnection";
        }

        public List<MediaEdge> getEdges() {
            return (List<MediaEdge>) get("edges");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "edges": return true;
                default: return false;
            }
        }
    }


    public interface MediaEdgeQueryDefinition {
        void define(MediaEdgeQuery _queryBuilder);
    }

    public static class MediaEdgeQuery extends Query<MediaEdgeQuery> {
        MediaEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public MediaEdgeQuery cursor() {
            startField("cursor");
            return this;
        }

        public MediaEdgeQuery node(MediaQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new MediaQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class MediaEdge extends AbstractResponse<MediaEdge> {
        public MediaEdge(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cursor": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "node": {
                        responseData.put(key, value.isJsonNull() ? null : UnknownMedia.create(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "MediaEdge";
        }

        public String getCursor() {
            return (String) get("cursor");
        }

        public Media getNode() {
            return (Media) get("node");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "node": return true;
                default: return false;
            }
        }
    }


    public enum MediaHost {
        YOUTUBE,
        VIMEO;

        /** The value of a GraphQL name, or null for null or a name this build does not know. */
        public static MediaHost fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }


    public interface MediaImageQueryDefinition {
        void define(MediaImageQuery _queryBuilder);
    }

    public static class MediaImageQuery extends Query<MediaImageQuery> {
        MediaImageQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public MediaImageQuery id() {
            startField("id");
            return this;
        }

        public MediaImageQuery image(ImageQueryDefinition queryDef) {
            startField("image");
            _queryBuilder.append('{');
            queryDef.define(new ImageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class MediaImage extends AbstractResponse<MediaImage> implements Node, Media {
        public MediaImage(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "image": {
                        responseData.put(key, value.isJsonNull() ? null : new Image(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "MediaImage";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public Image getImage() {
            return (Image) get("image");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "image": return true;
                default: return false;
            }
        }
    }


    public interface MerchandiseQueryDefinition {
        void define(MerchandiseQuery _queryBuilder);
    }

    public static class MerchandiseQuery extends Query<MerchandiseQuery> {
        MerchandiseQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("__typename");
        }

        public MerchandiseQuery onProductVariant(ProductVariantQueryDefinition queryDef) {
            startInlineFragment("ProductVariant");
            queryDef.define(new ProductVariantQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public interface Merchandise {
        String getGraphQlTypeName();
    }

    public static class UnknownMerchandise extends AbstractResponse<UnknownMerchandise> implements Merchandise {
        public UnknownMerchandise(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public static Merchandise create(JsonObject fields) throws SchemaViolationError {
            String typeName = fields.has("__typename") ? fields.get("__typename").getAsString() : "";
            switch (typeName) {
                case "ProductVariant": return new ProductVariant(fields);
                default: return new UnknownMerchandise(fields);
            }
        }

        public String getGraphQlTypeName() {
            return (String) get("__typename");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface MetafieldQueryDefinition {
        void define(MetafieldQuery _queryBuilder);
    }

    public static class MetafieldQuery extends Query<MetafieldQuery> {
        MetafieldQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public MetafieldQuery id() {
            startField("id");
            return this;
        }

        public MetafieldQuery key() {
            startField("key");
            return this;
        }

        public MetafieldQuery value() {
            startField("value");
            return this;
        }

        public MetafieldQuery namespace() {
            startField("namespace");
            return this;
        }

        public MetafieldQuery type() {
            startField("type");
            return this;
        }
    }


    public static class Metafield extends AbstractResponse<Metafield> {
        public Metafield(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "key": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "value": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "namespace": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "type": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "Metafield";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getKey() {
            return (String) get("key");
        }

        public String getValue() {
            return (String) get("value");
        }

        public String getNamespace() {
            return (String) get("namespace");
        }

        public String getType() {
            return (String) get("type");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface MoneyV2QueryDefinition {
        void define(MoneyV2Query _queryBuilder);
    }

    public static class MoneyV2Query extends Query<MoneyV2Query> {
        MoneyV2Query(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public MoneyV2Query amount() {
            startField("amount");
            return this;
        }

        public MoneyV2Query currencyCode() {
            startField("currencyCode");
            return this;
        }
    }


    public static class MoneyV2 extends AbstractResponse<MoneyV2> {
        public MoneyV2(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "amount": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "currencyCode": {
                        responseData.put(key, value.isJsonNull() ? null : CurrencyCode.fromGraphQl(jsonAsString(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "MoneyV2";
        }

        public String getAmount() {
            return (String) get("amount");
        }

        public CurrencyCode getCurrencyCode() {
            return (CurrencyCode) get("currencyCode");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface MutationQueryDefinition {
        void define(MutationQuery _queryBuilder);
    }

    public static class MutationQuery extends Query<MutationQuery> {
        MutationQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public class CartCreateArguments extends Arguments {
            CartCreateArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public CartCreateArguments input(CartInput value) {
                if (value != null) {
                    startArgument("input");
                    value.appendTo(_queryBuilder);
                }
                return this;
            }
        }

        public interface CartCreateArgumentsDefinition {
            void define(CartCreateArguments args);
        }

        public MutationQuery cartCreate(CartCreateArgumentsDefinition argsDef, CartCreatePayloadQueryDefinition queryDef) {
            startField("cartCreate");
            CartCreateArguments optionalArguments = new CartCreateArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            CartCreateArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new CartCreatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery cartLinesAdd(ID cartId, List<CartLineInput> lines, CartLinesAddPayloadQueryDefinition queryDef) {
            startField("cartLinesAdd");
            _queryBuilder.append("(cartId:");
            Query.appendQuotedString(_queryBuilder, cartId.toString());
            _queryBuilder.append(",lines:");
            _queryBuilder.append('[');
            {
                String listSeparator0 = "";
                for (CartLineInput item0 : lines) {
                    _queryBuilder.append(listSeparator0);
                    listSeparator0 = ",";
                    item0.appendTo(_queryBuilder);
                }
            }
            _queryBuilder.append(']');
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CartLinesAddPayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery cartLinesUpdate(ID cartId, List<CartLineUpdateInput> lines, CartLinesUpdatePayloadQueryDefinition queryDef) {
            startField("cartLinesUpdate");
            _queryBuilder.append("(cartId:");
            Query.appendQuotedString(_queryBuilder, cartId.toString());
            _queryBuilder.append(",lines:");
            _queryBuilder.append('[');
            {
                String listSeparator0 = "";
                for (CartLineUpdateInput item0 : lines) {
                    _queryBuilder.append(listSeparator0);
                    listSeparator0 = ",";
                    item0.appendTo(_queryBuilder);
                }
            }
            _queryBuilder.append(']');
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CartLinesUpdatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery cartLinesRemove(ID cartId, List<ID> lineIds, CartLinesRemovePayloadQueryDefinition queryDef) {
            startField("cartLinesRemove");
            _queryBuilder.append("(cartId:");
            Query.appendQuotedString(_queryBuilder, cartId.toString());
            _queryBuilder.append(",lineIds:");
            _queryBuilder.append('[');
            {
                String listSeparator0 = "";
                for (ID item0 : lineIds) {
                    _queryBuilder.append(listSeparator0);
                    listSeparator0 = ",";
                    Query.appendQuotedString(_queryBuilder, item0.toString());
                }
            }
            _queryBuilder.append(']');
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CartLinesRemovePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class CartDiscountCodesUpdateArguments extends Arguments {
            CartDiscountCodesUpdateArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, false);
            }

            public CartDiscountCodesUpdateArguments discountCodes(List<String> value) {
                if (value != null) {
                    startArgument("discountCodes");
                    _queryBuilder.append('[');
                    {
                        String listSeparator0 = "";
                        for (String item0 : value) {
                            _queryBuilder.append(listSeparator0);
                            listSeparator0 = ",";
                            Query.appendQuotedString(_queryBuilder, item0.toString());
                        }
                    }
                    _queryBuilder.append(']');
                }
                return this;
            }
        }

        public interface CartDiscountCodesUpdateArgumentsDefinition {
            void define(CartDiscountCodesUpdateArguments args);
        }

        public MutationQuery cartDiscountCodesUpdate(ID cartId, CartDiscountCodesUpdateArgumentsDefinition argsDef, CartDiscountCodesUpdatePayloadQueryDefinition queryDef) {
            startField("cartDiscountCodesUpdate");
            _queryBuilder.append("(cartId:");
            Query.appendQuotedString(_queryBuilder, cartId.toString());
            CartDiscountCodesUpdateArguments optionalArguments = new CartDiscountCodesUpdateArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            CartDiscountCodesUpdateArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new CartDiscountCodesUpdatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery cartBuyerIdentityUpdate(ID cartId, CartBuyerIdentityInput buyerIdentity, CartBuyerIdentityUpdatePayloadQueryDefinition queryDef) {
            startField("cartBuyerIdentityUpdate");
            _queryBuilder.append("(cartId:");
            Query.appendQuotedString(_queryBuilder, cartId.toString());
            _queryBuilder.append(",buyerIdentity:");
            buyerIdentity.appendTo(_queryBuilder);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CartBuyerIdentityUpdatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery cartAttributesUpdate(ID cartId, List<AttributeInput> attributes, CartAttributesUpdatePayloadQueryDefinition queryDef) {
            startField("cartAttributesUpdate");
            _queryBuilder.append("(cartId:");
            Query.appendQuotedString(_queryBuilder, cartId.toString());
            _queryBuilder.append(",attributes:");
            _queryBuilder.append('[');
            {
                String listSeparator0 = "";
                for (AttributeInput item0 : attributes) {
                    _queryBuilder.append(listSeparator0);
                    listSeparator0 = ",";
                    item0.appendTo(_queryBuilder);
                }
            }
            _queryBuilder.append(']');
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CartAttributesUpdatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery cartNoteUpdate(ID cartId, String note, CartNoteUpdatePayloadQueryDefinition queryDef) {
            startField("cartNoteUpdate");
            _queryBuilder.append("(cartId:");
            Query.appendQuotedString(_queryBuilder, cartId.toString());
            _queryBuilder.append(",note:");
            Query.appendQuotedString(_queryBuilder, note.toString());
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CartNoteUpdatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerAccessTokenCreate(CustomerAccessTokenCreateInput input, CustomerAccessTokenCreatePayloadQueryDefinition queryDef) {
            startField("customerAccessTokenCreate");
            _queryBuilder.append("(input:");
            input.appendTo(_queryBuilder);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerAccessTokenCreatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerCreate(CustomerCreateInput input, CustomerCreatePayloadQueryDefinition queryDef) {
            startField("customerCreate");
            _queryBuilder.append("(input:");
            input.appendTo(_queryBuilder);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerCreatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerAccessTokenCreateWithMultipass(String multipassToken, CustomerAccessTokenCreateWithMultipassPayloadQueryDefinition queryDef) {
            startField("customerAccessTokenCreateWithMultipass");
            _queryBuilder.append("(multipassToken:");
            Query.appendQuotedString(_queryBuilder, multipassToken.toString());
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerAccessTokenCreateWithMultipassPayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerAccessTokenRenew(String customerAccessToken, CustomerAccessTokenRenewPayloadQueryDefinition queryDef) {
            startField("customerAccessTokenRenew");
            _queryBuilder.append("(customerAccessToken:");
            Query.appendQuotedString(_queryBuilder, customerAccessToken.toString());
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerAccessTokenRenewPayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerUpdate(String customerAccessToken, CustomerUpdateInput customer, CustomerUpdatePayloadQueryDefinition queryDef) {
            startField("customerUpdate");
            _queryBuilder.append("(customerAccessToken:");
            Query.appendQuotedString(_queryBuilder, customerAccessToken.toString());
            _queryBuilder.append(",customer:");
            customer.appendTo(_queryBuilder);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerUpdatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerAddressCreate(String customerAccessToken, MailingAddressInput address, CustomerAddressCreatePayloadQueryDefinition queryDef) {
            startField("customerAddressCreate");
            _queryBuilder.append("(customerAccessToken:");
            Query.appendQuotedString(_queryBuilder, customerAccessToken.toString());
            _queryBuilder.append(",address:");
            address.appendTo(_queryBuilder);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerAddressCreatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerAddressUpdate(String customerAccessToken, ID id, MailingAddressInput address, CustomerAddressUpdatePayloadQueryDefinition queryDef) {
            startField("customerAddressUpdate");
            _queryBuilder.append("(customerAccessToken:");
            Query.appendQuotedString(_queryBuilder, customerAccessToken.toString());
            _queryBuilder.append(",id:");
            Query.appendQuotedString(_queryBuilder, id.toString());
            _queryBuilder.append(",address:");
            address.appendTo(_queryBuilder);
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerAddressUpdatePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerAddressDelete(String customerAccessToken, ID id, CustomerAddressDeletePayloadQueryDefinition queryDef) {
            startField("customerAddressDelete");
            _queryBuilder.append("(customerAccessToken:");
            Query.appendQuotedString(_queryBuilder, customerAccessToken.toString());
            _queryBuilder.append(",id:");
            Query.appendQuotedString(_queryBuilder, id.toString());
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerAddressDeletePayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public MutationQuery customerRecover(String email, CustomerRecoverPayloadQueryDefinition queryDef) {
            startField("customerRecover");
            _queryBuilder.append("(email:");
            Query.appendQuotedString(_queryBuilder, email.toString());
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerRecoverPayloadQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public String toString() {
            return _queryBuilder.toString();
        }
    }


    public static class Mutation extends AbstractResponse<Mutation> {
        public Mutation(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cartCreate": {
                        responseData.put(key, value.isJsonNull() ? null : new CartCreatePayload(jsonAsObject(value, key)));
                        break;
                    }
                    case "cartLinesAdd": {
                        responseData.put(key, value.isJsonNull() ? null : new CartLinesAddPayload(jsonAsObject(value, key)));
                        break;
                    }
                    case "cartLinesUpdate": {
                        responseData.put(key, value.isJsonNull() ? null : new CartLinesUpdatePayload(jsonAsObject(value, key)));
                        break;
                    }
                    case "cartLinesRemove": {
                        responseData.put(key, value.isJsonNull() ? null : new CartLinesRemovePayload(jsonAsObject(value, key)));
                        break;
                    }
                    case "cartDiscountCodesUpdate": {
                        responseData.put(key, value.isJsonNull() ? null : new CartDiscountCodesUpdatePayload(jsonAsObject(value, key)));
                        break;
                    }
                    case "cartBuyerIdentityUpdate": {
                        responseData.put(key, value.isJsonNull() ? null : new CartBuyerIdentityUpdatePayload(jsonAsObject(value, key)));
                        break;
                    }
                    case "cartAttributesUpdate": {
                        responseData.put(key, value.isJsonNull() ? null : new CartAttributesUpdatePayload(jsonAsObject(value, key)));
                        break;
                    }
                    case "cartNoteUpdate": {
                        responseData.put(key, value.isJsonNull() ? null : new CartNoteUpdatePayload(jsonAsObject(value, key)));
                        break;
                    }
                    case "customerAccessTokenCreate": {
                        responseData.put(key, value.isJsonNull() ? null : new CustomerAccessTokenCreatePayload(jsonAsObject(value, key)));
                        break;
                    }
                    case "customerCreate": {
                        responseData.put(key, value.isJsonNull() ? null : new CustomerCreatePayload(jsonAsObject(value, key)));
                        break;
                    }
                    case "customerAccessTokenCreateWithMultipass": {
                        responseData.put(key, value.isJsonNull() ? null : new CustomerAccessTokenCreateWithMultipassPayload(jsonAsObject(value, key)));
                        break;
                    }
                    case "customerAccessTokenRenew": {
                        responseData.put(key, value.isJsonNull() ? null : new CustomerAccessTokenRenewPayload(jsonAsObject(value, key)));
                        break;
                    }
                    case "customerUpdate": {
                        responseData.put(key, value.isJsonNull() ? null : new CustomerUpdatePayload(jsonAsObject(value, key)));
                        break;
                    }
                    case "customerAddressCreate": {
                        responseData.put(key, value.isJsonNull() ? null : new CustomerAddressCreatePayload(jsonAsObject(value, key)));
                        break;
                    }
                    case "customerAddressUpdate": {
                        responseData.put(key, value.isJsonNull() ? null : new CustomerAddressUpdatePayload(jsonAsObject(value, key)));
                        break;
                    }
                    case "customerAddressDelete": {
                        responseData.put(key, value.isJsonNull() ? null : new CustomerAddressDeletePayload(jsonAsObject(value, key)));
                        break;
                    }
                    case "customerRecover": {
                        responseData.put(key, value.isJsonNull() ? null : new CustomerRecoverPayload(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "Mutation";
        }

        public CartCreatePayload getCartCreate() {
            return (CartCreatePayload) get("cartCreate");
        }

        public CartLinesAddPayload getCartLinesAdd() {
            return (CartLinesAddPayload) get("cartLinesAdd");
        }

        public CartLinesUpdatePayload getCartLinesUpdate() {
            return (CartLinesUpdatePayload) get("cartLinesUpdate");
        }

        public CartLinesRemovePayload getCartLinesRemove() {
            return (CartLinesRemovePayload) get("cartLinesRemove");
        }

        public CartDiscountCodesUpdatePayload getCartDiscountCodesUpdate() {
            return (CartDiscountCodesUpdatePayload) get("cartDiscountCodesUpdate");
        }

        public CartBuyerIdentityUpdatePayload getCartBuyerIdentityUpdate() {
            return (CartBuyerIdentityUpdatePayload) get("cartBuyerIdentityUpdate");
        }

        public CartAttributesUpdatePayload getCartAttributesUpdate() {
            return (CartAttributesUpdatePayload) get("cartAttributesUpdate");
        }

        public CartNoteUpdatePayload getCartNoteUpdate() {
            return (CartNoteUpdatePayload) get("cartNoteUpdate");
        }

        public CustomerAccessTokenCreatePayload getCustomerAccessTokenCreate() {
            return (CustomerAccessTokenCreatePayload) get("customerAccessTokenCreate");
        }

        public CustomerCreatePayload getCustomerCreate() {
            return (CustomerCreatePayload) get("customerCreate");
        }

        public CustomerAccessTokenCreateWithMultipassPayload getCustomerAccessTokenCreateWithMultipass() {
            return (CustomerAccessTokenCreateWithMultipassPayload) get("customerAccessTokenCreateWithMultipass");
        }

        public CustomerAccessTokenRenewPayload getCustomerAccessTokenRenew() {
            return (CustomerAccessTokenRenewPayload) get("customerAccessTokenRenew");
        }

        public CustomerUpdatePayload getCustomerUpdate() {
            return (CustomerUpdatePayload) get("customerUpdate");
        }

        public CustomerAddressCreatePayload getCustomerAddressCreate() {
            return (CustomerAddressCreatePayload) get("customerAddressCreate");
        }

        public CustomerAddressUpdatePayload getCustomerAddressUpdate() {
            return (CustomerAddressUpdatePayload) get("customerAddressUpdate");
        }

        public CustomerAddressDeletePayload getCustomerAddressDelete() {
            return (CustomerAddressDeletePayload) get("customerAddressDelete");
        }

        public CustomerRecoverPayload getCustomerRecover() {
            return (CustomerRecoverPayload) get("customerRecover");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "cartCreate": return true;
                case "cartLinesAdd": return true;
                case "cartLinesUpdate": return true;
                case "cartLinesRemove": return true;
                case "cartDiscountCodesUpdate": return true;
                case "cartBuyerIdentityUpdate": return true;
                case "cartAttributesUpdate": return true;
                case "cartNoteUpdate": return true;
                case "customerAccessTokenCreate": return true;
                case "customerCreate": return true;
                case "customerAccessTokenCreateWithMultipass": return true;
                case "customerAccessTokenRenew": return true;
                case "customerUpdate": return true;
                case "customerAddressCreate": return true;
                case "customerAddressUpdate": return true;
                case "customerAddressDelete": return true;
                case "customerRecover": return true;
                default: return false;
            }
        }
    }


    public interface NodeQueryDefinition {
        void define(NodeQuery _queryBuilder);
    }

    public static class NodeQuery extends Query<NodeQuery> {
        NodeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
            startField("__typename");
        }

        public NodeQuery id() {
            startField("id");
            return this;
        }

        public NodeQuery onProduct(ProductQueryDefinition queryDef) {
            startInlineFragment("Product");
            queryDef.define(new ProductQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onProductVariant(ProductVariantQueryDefinition queryDef) {
            startInlineFragment("ProductVariant");
            queryDef.define(new ProductVariantQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onCollection(CollectionQueryDefinition queryDef) {
            startInlineFragment("Collection");
            queryDef.define(new CollectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onOrder(OrderQueryDefinition queryDef) {
            startInlineFragment("Order");
            queryDef.define(new OrderQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onCart(CartQueryDefinition queryDef) {
            startInlineFragment("Cart");
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onMailingAddress(MailingAddressQueryDefinition queryDef) {
            startInlineFragment("MailingAddress");
            queryDef.define(new MailingAddressQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onProductOption(ProductOptionQueryDefinition queryDef) {
            startInlineFragment("ProductOption");
            queryDef.define(new ProductOptionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onMediaImage(MediaImageQueryDefinition queryDef) {
            startInlineFragment("MediaImage");
            queryDef.define(new MediaImageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onVideo(VideoQueryDefinition queryDef) {
            startInlineFragment("Video");
            queryDef.define(new VideoQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public NodeQuery onExternalVideo(ExternalVideoQueryDefinition queryDef) {
            startInlineFragment("ExternalVideo");
            queryDef.define(new ExternalVideoQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public interface Node extends com.shopify.graphql.support.Node {
        String getGraphQlTypeName();
    }

    public static class UnknownNode extends AbstractResponse<UnknownNode> implements Node {
        public UnknownNode(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public static Node create(JsonObject fields) throws SchemaViolationError {
            String typeName = fields.has("__typename") ? fields.get("__typename").getAsString() : "";
            switch (typeName) {
                case "Product": return new Product(fields);
                case "ProductVariant": return new ProductVariant(fields);
                case "Collection": return new Collection(fields);
                case "Order": return new Order(fields);
                case "Cart": return new Cart(fields);
                case "MailingAddress": return new MailingAddress(fields);
                case "ProductOption": return new ProductOption(fields);
                case "MediaImage": return new MediaImage(fields);
                case "Video": return new Video(fields);
                case "ExternalVideo": return new ExternalVideo(fields);
                default: return new UnknownNode(fields);
            }
        }

        public String getGraphQlTypeName() {
            return (String) get("__typename");
        }

        public ID getId() {
            return (ID) get("id");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface OrderQueryDefinition {
        void define(OrderQuery _queryBuilder);
    }

    public static class OrderQuery extends Query<OrderQuery> {
        OrderQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public OrderQuery id() {
            startField("id");
            return this;
        }

        public OrderQuery name() {
            startField("name");
            return this;
        }

        public OrderQuery orderNumber() {
            startField("orderNumber");
            return this;
        }

        public OrderQuery email() {
            startField("email");
            return this;
        }

        public OrderQuery phone() {
            startField("phone");
            return this;
        }

        public OrderQuery customerUrl() {
            startField("customerUrl");
            return this;
        }

        public OrderQuery statusUrl() {
            startField("statusUrl");
            return this;
        }

        public OrderQuery processedAt() {
            startField("processedAt");
            return this;
        }

        public OrderQuery canceledAt() {
            startField("canceledAt");
            return this;
        }

        public OrderQuery financialStatus() {
            startField("financialStatus");
            return this;
        }

        public OrderQuery fulfillmentStatus() {
            startField("fulfillmentStatus");
            return this;
        }

        public OrderQuery totalPrice(MoneyV2QueryDefinition queryDef) {
            startField("totalPrice");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public OrderQuery subtotalPrice(MoneyV2QueryDefinition queryDef) {
            startField("subtotalPrice");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public OrderQuery totalTax(MoneyV2QueryDefinition queryDef) {
            startField("totalTax");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public OrderQuery shippingAddress(MailingAddressQueryDefinition queryDef) {
            startField("shippingAddress");
            _queryBuilder.append('{');
            queryDef.define(new MailingAddressQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class LineItemsArguments extends Arguments {
            LineItemsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public LineItemsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public LineItemsArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }
        }

        public interface LineItemsArgumentsDefinition {
            void define(LineItemsArguments args);
        }

        public OrderQuery lineItems(LineItemsArgumentsDefinition argsDef, OrderLineItemConnectionQueryDefinition queryDef) {
            startField("lineItems");
            LineItemsArguments optionalArguments = new LineItemsArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            LineItemsArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new OrderLineItemConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class SuccessfulFulfillmentsArguments extends Arguments {
            SuccessfulFulfillmentsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public SuccessfulFulfillmentsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    _queryBuilder.append(value);
                }
                return this;
            }
        }

        public interface SuccessfulFulfillmentsArgumentsDefinition {
            void define(SuccessfulFulfillmentsArguments args);
        }

        public OrderQuery successfulFulfillments(SuccessfulFulfillmentsArgumentsDefinition argsDef, FulfillmentQueryDefinition queryDef) {
            startField("successfulFulfillments");
            SuccessfulFulfillmentsArguments optionalArguments = new SuccessfulFulfillmentsArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            SuccessfulFulfillmentsArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new FulfillmentQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class Order extends AbstractResponse<Order> implements Node {
        public Order(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "name": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "orderNumber": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsInteger(value, key));
                        break;
                    }
                    case "email": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "phone": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "customerUrl": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "statusUrl": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "processedAt": {
                        responseData.put(key, value.isJsonNull() ? null : DateTime.parse(jsonAsString(value, key), ISODateTimeFormat.dateTimeParser().withOffsetParsed()));
                        break;
                    }
                    case "canceledAt": {
                        responseData.put(key, value.isJsonNull() ? null : DateTime.parse(jsonAsString(value, key), ISODateTimeFormat.dateTimeParser().withOffsetParsed()));
                        break;
                    }
                    case "financialStatus": {
                        responseData.put(key, value.isJsonNull() ? null : OrderFinancialStatus.fromGraphQl(jsonAsString(value, key)));
                        break;
                    }
                    case "fulfillmentStatus": {
                        responseData.put(key, value.isJsonNull() ? null : OrderFulfillmentStatus.fromGraphQl(jsonAsString(value, key)));
                        break;
                    }
                    case "totalPrice": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "subtotalPrice": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "totalTax": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "shippingAddress": {
                        responseData.put(key, value.isJsonNull() ? null : new MailingAddress(jsonAsObject(value, key)));
                        break;
                    }
                    case "lineItems": {
                        responseData.put(key, value.isJsonNull() ? null : new OrderLineItemConnection(jsonAsObject(value, key)));
                        break;
                    }
                    case "successfulFulfillments": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new Fulfillment(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "Order";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getName() {
            return (String) get("name");
        }

        public Integer getOrderNumber() {
            return (Integer) get("orderNumber");
        }

        public String getEmail() {
            return (String) get("email");
        }

        public String getPhone() {
            return (String) get("phone");
        }

        public String getCustomerUrl() {
            return (String) get("customerUrl");
        }

        public String getStatusUrl() {
            return (String) get("statusUrl");
        }

        public DateTime getProcessedAt() {
            return (DateTime) get("processedAt");
        }

        public DateTime getCanceledAt() {
            return (DateTime) get("canceledAt");
        }

        public OrderFinancialStatus getFinancialStatus() {
            return (OrderFinancialStatus) get("financialStatus");
        }

        public OrderFulfillmentStatus getFulfillmentStatus() {
            return (OrderFulfillmentStatus) get("fulfillmentStatus");
        }

        public MoneyV2 getTotalPrice() {
            return (MoneyV2) get("totalPrice");
        }

        public MoneyV2 getSubtotalPrice() {
            return (MoneyV2) get("subtotalPrice");
        }

        public MoneyV2 getTotalTax() {
            return (MoneyV2) get("totalTax");
        }

        public MailingAddress getShippingAddress() {
            return (MailingAddress) get("shippingAddress");
        }

        public OrderLineItemConnection getLineItems() {
            return (OrderLineItemConnection) get("lineItems");
        }

        public List<Fulfillment> getSuccessfulFulfillments() {
            return (List<Fulfillment>) get("successfulFulfillments");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "totalPrice": return true;
                case "subtotalPrice": return true;
                case "totalTax": return true;
                case "shippingAddress": return true;
                case "lineItems": return true;
                case "successfulFulfillments": return true;
                default: return false;
            }
        }
    }


    public interface OrderConnectionQueryDefinition {
        void define(OrderConnectionQuery _queryBuilder);
    }

    public static class OrderConnectionQuery extends Query<OrderConnectionQuery> {
        OrderConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public OrderConnectionQuery edges(OrderEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new OrderEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public OrderConnectionQuery pageInfo(PageInfoQueryDefinition queryDef) {
            startField("pageInfo");
            _queryBuilder.append('{');
            queryDef.define(new PageInfoQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class OrderConnection extends AbstractResponse<OrderConnection> {
        public OrderConnection(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "edges": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new OrderEdge(jsonAsObject(element, key))));
                        break;
                    }
                    case "pageInfo": {
                        responseData.put(key, value.isJsonNull() ? null : new PageInfo(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "OrderConnection";
        }

        public List<OrderEdge> getEdges() {
            return (List<OrderEdge>) get("edges");
        }

        public PageInfo getPageInfo() {
            return (PageInfo) get("pageInfo");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "edges": return true;
                case "pageInfo": return true;
                default: return false;
            }
        }
    }


    public interface OrderEdgeQueryDefinition {
        void define(OrderEdgeQuery _queryBuilder);
    }

    public static class OrderEdgeQuery extends Query<OrderEdgeQuery> {
        OrderEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public OrderEdgeQuery cursor() {
            startField("cursor");
            return this;
        }

        public OrderEdgeQuery node(OrderQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new OrderQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class OrderEdge extends AbstractResponse<OrderEdge> {
        public OrderEdge(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cursor": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "node": {
                        responseData.put(key, value.isJsonNull() ? null : new Order(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "OrderEdge";
        }

        public String getCursor() {
            return (String) get("cursor");
        }

        public Order getNode() {
            return (Order) get("node");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "node": return true;
                default: return false;
            }
        }
    }


    public enum OrderFinancialStatus {
        PENDING,
        AUTHORIZED,
        PARTIALLY_PAID,
        PARTIALLY_REFUNDED,
        VOIDED,
        PAID,
        REFUNDED;

        /** The value of a GraphQL name, or null for null or a name this build does not know. */
        public static OrderFinancialStatus fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }


    public enum OrderFulfillmentStatus {
        UNFULFILLED,
        PARTIALLY_FULFILLED,
        FULFILLED,
        RESTOCKED,
        PENDING_FULFILLMENT,
        OPEN,
        IN_PROGRESS,
        ON_HOLD,
        SCHEDULED;

        /** The value of a GraphQL name, or null for null or a name this build does not know. */
        public static OrderFulfillmentStatus fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }


    public interface OrderLineItemQueryDefinition {
        void define(OrderLineItemQuery _queryBuilder);
    }

    public static class OrderLineItemQuery extends Query<OrderLineItemQuery> {
        OrderLineItemQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public OrderLineItemQuery title() {
            startField("title");
            return this;
        }

        public OrderLineItemQuery quantity() {
            startField("quantity");
            return this;
        }

        public OrderLineItemQuery currentQuantity() {
            startField("currentQuantity");
            return this;
        }

        public OrderLineItemQuery originalTotalPrice(MoneyV2QueryDefinition queryDef) {
            startField("originalTotalPrice");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public OrderLineItemQuery discountedTotalPrice(MoneyV2QueryDefinition queryDef) {
            startField("discountedTotalPrice");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public OrderLineItemQuery variant(ProductVariantQueryDefinition queryDef) {
            startField("variant");
            _queryBuilder.append('{');
            queryDef.define(new ProductVariantQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public OrderLineItemQuery customAttributes(AttributeQueryDefinition queryDef) {
            startField("customAttributes");
            _queryBuilder.append('{');
            queryDef.define(new AttributeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class OrderLineItem extends AbstractResponse<OrderLineItem> {
        public OrderLineItem(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "title": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "quantity": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsInteger(value, key));
                        break;
                    }
                    case "currentQuantity": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsInteger(value, key));
                        break;
                    }
                    case "originalTotalPrice": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "discountedTotalPrice": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "variant": {
                        responseData.put(key, value.isJsonNull() ? null : new ProductVariant(jsonAsObject(value, key)));
                        break;
                    }
                    case "customAttributes": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new Attribute(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "OrderLineItem";
        }

        public String getTitle() {
            return (String) get("title");
        }

        public Integer getQuantity() {
            return (Integer) get("quantity");
        }

        public Integer getCurrentQuantity() {
            return (Integer) get("currentQuantity");
        }

        public MoneyV2 getOriginalTotalPrice() {
            return (MoneyV2) get("originalTotalPrice");
        }

        public MoneyV2 getDiscountedTotalPrice() {
            return (MoneyV2) get("discountedTotalPrice");
        }

        public ProductVariant getVariant() {
            return (ProductVariant) get("variant");
        }

        public List<Attribute> getCustomAttributes() {
            return (List<Attribute>) get("customAttributes");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "originalTotalPrice": return true;
                case "discountedTotalPrice": return true;
                case "variant": return true;
                case "customAttributes": return true;
                default: return false;
            }
        }
    }


    public interface OrderLineItemConnectionQueryDefinition {
        void define(OrderLineItemConnectionQuery _queryBuilder);
    }

    public static class OrderLineItemConnectionQuery extends Query<OrderLineItemConnectionQuery> {
        OrderLineItemConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public OrderLineItemConnectionQuery edges(OrderLineItemEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new OrderLineItemEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class OrderLineItemConnection extends AbstractResponse<OrderLineItemConnection> {
        public OrderLineItemConnection(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "edges": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new OrderLineItemEdge(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "OrderLineItemConnection";
        }

        public List<OrderLineItemEdge> getEdges() {
            return (List<OrderLineItemEdge>) get("edges");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "edges": return true;
                default: return false;
            }
        }
    }


    public interface OrderLineItemEdgeQueryDefinition {
        void define(OrderLineItemEdgeQuery _queryBuilder);
    }

    public static class OrderLineItemEdgeQuery extends Query<OrderLineItemEdgeQuery> {
        OrderLineItemEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public OrderLineItemEdgeQuery cursor() {
            startField("cursor");
            return this;
        }

        public OrderLineItemEdgeQuery node(OrderLineItemQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new OrderLineItemQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class OrderLineItemEdge extends AbstractResponse<OrderLineItemEdge> {
        public OrderLineItemEdge(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cursor": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "node": {
                        responseData.put(key, value.isJsonNull() ? null : new OrderLineItem(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "OrderLineItemEdge";
        }

        public String getCursor() {
            return (String) get("cursor");
        }

        public OrderLineItem getNode() {
            return (OrderLineItem) get("node");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "node": return true;
                default: return false;
            }
        }
    }


    public enum OrderSortKeys {
        PROCESSED_AT,
        TOTAL_PRICE,
        ID,
        RELEVANCE;

        /** The value of a GraphQL name, or null for null or a name this build does not know. */
        public static OrderSortKeys fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }


    public interface PageQueryDefinition {
        void define(PageQuery _queryBuilder);
    }

    public static class PageQuery extends Query<PageQuery> {
        PageQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public PageQuery id() {
            startField("id");
            return this;
        }

        public PageQuery title() {
            startField("title");
            return this;
        }

        public PageQuery handle() {
            startField("handle");
            return this;
        }

        public PageQuery body() {
            startField("body");
            return this;
        }

        public PageQuery onlineStoreUrl() {
            startField("onlineStoreUrl");
            return this;
        }

        public PageQuery updatedAt() {
            startField("updatedAt");
            return this;
        }
    }


    public static class Page extends AbstractResponse<Page> {
        public Page(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "title": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "handle": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "body": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "onlineStoreUrl": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "updatedAt": {
                        responseData.put(key, value.isJsonNull() ? null : DateTime.parse(jsonAsString(value, key), ISODateTimeFormat.dateTimeParser().withOffsetParsed()));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "Page";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public String getHandle() {
            return (String) get("handle");
        }

        public String getBody() {
            return (String) get("body");
        }

        public String getOnlineStoreUrl() {
            return (String) get("onlineStoreUrl");
        }

        public DateTime getUpdatedAt() {
            return (DateTime) get("updatedAt");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface PageConnectionQueryDefinition {
        void define(PageConnectionQuery _queryBuilder);
    }

    public static class PageConnectionQuery extends Query<PageConnectionQuery> {
        PageConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public PageConnectionQuery edges(PageEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new PageEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class PageConnection extends AbstractResponse<PageConnection> {
        public PageConnection(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "edges": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new PageEdge(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "PageConnection";
        }

        public List<PageEdge> getEdges() {
            return (List<PageEdge>) get("edges");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "edges": return true;
                default: return false;
            }
        }
    }


    public interface PageEdgeQueryDefinition {
        void define(PageEdgeQuery _queryBuilder);
    }

    public static class PageEdgeQuery extends Query<PageEdgeQuery> {
        PageEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public PageEdgeQuery cursor() {
            startField("cursor");
            return this;
        }

        public PageEdgeQuery node(PageQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new PageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class PageEdge extends AbstractResponse<PageEdge> {
        public PageEdge(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cursor": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "node": {
                        responseData.put(key, value.isJsonNull() ? null : new Page(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "PageEdge";
        }

        public String getCursor() {
            return (String) get("cursor");
        }

        public Page getNode() {
            return (Page) get("node");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "node": return true;
                default: return false;
            }
        }
    }


    public interface PageInfoQueryDefinition {
        void define(PageInfoQuery _queryBuilder);
    }

    public static class PageInfoQuery extends Query<PageInfoQuery> {
        PageInfoQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public PageInfoQuery hasNextPage() {
            startField("hasNextPage");
            return this;
        }
    }


    public static class PageInfo extends AbstractResponse<PageInfo> {
        public PageInfo(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "hasNextPage": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsBoolean(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "PageInfo";
        }

        public Boolean getHasNextPage() {
            return (Boolean) get("hasNextPage");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface PaymentSettingsQueryDefinition {
        void define(PaymentSettingsQuery _queryBuilder);
    }

    public static class PaymentSettingsQuery extends Query<PaymentSettingsQuery> {
        PaymentSettingsQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public PaymentSettingsQuery acceptedCardBrands() {
            startField("acceptedCardBrands");
            return this;
        }

        public PaymentSettingsQuery currencyCode() {
            startField("currencyCode");
            return this;
        }

        public PaymentSettingsQuery countryCode() {
            startField("countryCode");
            return this;
        }

        public PaymentSettingsQuery cardVaultUrl() {
            startField("cardVaultUrl");
            return this;
        }
    }


    public static class PaymentSettings extends AbstractResponse<PaymentSettings> {
        public PaymentSettings(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "acceptedCardBrands": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> CardBrand.fromGraphQl(jsonAsString(element, key))));
                        break;
                    }
                    case "currencyCode": {
                        responseData.put(key, value.isJsonNull() ? null : CurrencyCode.fromGraphQl(jsonAsString(value, key)));
                        break;
                    }
                    case "countryCode": {
                        responseData.put(key, value.isJsonNull() ? null : CountryCode.fromGraphQl(jsonAsString(value, key)));
                        break;
                    }
                    case "cardVaultUrl": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "PaymentSettings";
        }

        public List<CardBrand> getAcceptedCardBrands() {
            return (List<CardBrand>) get("acceptedCardBrands");
        }

        public CurrencyCode getCurrencyCode() {
            return (CurrencyCode) get("currencyCode");
        }

        public CountryCode getCountryCode() {
            return (CountryCode) get("countryCode");
        }

        public String getCardVaultUrl() {
            return (String) get("cardVaultUrl");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public static class PriceRangeFilter implements Serializable {
        private Input<Double> min = Input.undefined();
        private Input<Double> max = Input.undefined();

        public PriceRangeFilter() {
        }

        public Double getMin() {
            return min.getValue();
        }

        public PriceRangeFilter setMin(Double min) {
            this.min = Input.optional(min);
            return this;
        }

        public Double getMax() {
            return max.getValue();
        }

        public PriceRangeFilter setMax(Double max) {
            this.max = Input.optional(max);
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            String separator = "";
            _queryBuilder.append('{');
            if (min.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("min:");
                if (min.getValue() != null) {
                    _queryBuilder.append(min.getValue());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (max.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("max:");
                if (max.getValue() != null) {
                    _queryBuilder.append(max.getValue());
                } else {
                    _queryBuilder.append("null");
                }
            }
            _queryBuilder.append('}');
        }
    }


    public interface ProductQueryDefinition {
        void define(ProductQuery _queryBuilder);
    }

    public static class ProductQuery extends Query<ProductQuery> {
        ProductQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public ProductQuery id() {
            startField("id");
            return this;
        }

        public ProductQuery title() {
            startField("title");
            return this;
        }

        public ProductQuery handle() {
            startField("handle");
            return this;
        }

        public ProductQuery description() {
            startField("description");
            return this;
        }

        public ProductQuery descriptionHtml() {
            startField("descriptionHtml");
            return this;
        }

        public ProductQuery vendor() {
            startField("vendor");
            return this;
        }

        public ProductQuery productType() {
            startField("productType");
            return this;
        }

        public ProductQuery tags() {
            startField("tags");
            return this;
        }

        public ProductQuery createdAt() {
            startField("createdAt");
            return this;
        }

        public ProductQuery updatedAt() {
            startField("updatedAt");
            return this;
        }

        public ProductQuery publishedAt() {
            startField("publishedAt");
            return this;
        }

        public ProductQuery availableForSale() {
            startField("availableForSale");
            return this;
        }

        public ProductQuery onlineStoreUrl() {
            startField("onlineStoreUrl");
            return this;
        }

        public ProductQuery requiresSellingPlan() {
            startField("requiresSellingPlan");
            return this;
        }

        public ProductQuery featuredImage(ImageQueryDefinition queryDef) {
            startField("featuredImage");
            _queryBuilder.append('{');
            queryDef.define(new ImageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class ImagesArguments extends Arguments {
            ImagesArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public ImagesArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public ImagesArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }
        }

        public interface ImagesArgumentsDefinition {
            void define(ImagesArguments args);
        }

        public ProductQuery images(ImagesArgumentsDefinition argsDef, ImageConnectionQueryDefinition queryDef) {
            startField("images");
            ImagesArguments optionalArguments = new ImagesArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            ImagesArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new ImageConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class MediaArguments extends Arguments {
            MediaArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public MediaArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public MediaArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }
        }

        public interface MediaArgumentsDefinition {
            void define(MediaArguments args);
        }

        public ProductQuery media(MediaArgumentsDefinition argsDef, MediaConnectionQueryDefinition queryDef) {
            startField("media");
            MediaArguments optionalArguments = new MediaArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            MediaArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new MediaConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductQuery options(ProductOptionQueryDefinition queryDef) {
            startField("options");
            _queryBuilder.append('{');
            queryDef.define(new ProductOptionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class VariantsArguments extends Arguments {
            VariantsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public VariantsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public VariantsArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }
        }

        public interface VariantsArgumentsDefinition {
            void define(VariantsArguments args);
        }

        public ProductQuery variants(VariantsArgumentsDefinition argsDef, ProductVariantConnectionQueryDefinition queryDef) {
            startField("variants");
            VariantsArguments optionalArguments = new VariantsArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            VariantsArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new ProductVariantConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class CollectionsArguments extends Arguments {
            CollectionsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public CollectionsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public CollectionsArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }
        }

        public interface CollectionsArgumentsDefinition {
            void define(CollectionsArguments args);
        }

        public ProductQuery collections(CollectionsArgumentsDefinition argsDef, CollectionConnectionQueryDefinition queryDef) {
            startField("collections");
            CollectionsArguments optionalArguments = new CollectionsArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            CollectionsArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new CollectionConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class SellingPlanGroupsArguments extends Arguments {
            SellingPlanGroupsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public SellingPlanGroupsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public SellingPlanGroupsArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }
        }

        public interface SellingPlanGroupsArgumentsDefinition {
            void define(SellingPlanGroupsArguments args);
        }

        public ProductQuery sellingPlanGroups(SellingPlanGroupsArgumentsDefinition argsDef, SellingPlanGroupConnectionQueryDefinition queryDef) {
            startField("sellingPlanGroups");
            SellingPlanGroupsArguments optionalArguments = new SellingPlanGroupsArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            SellingPlanGroupsArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanGroupConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductQuery metafields(List<HasMetafieldsIdentifier> identifiers, MetafieldQueryDefinition queryDef) {
            startField("metafields");
            _queryBuilder.append("(identifiers:");
            _queryBuilder.append('[');
            {
                String listSeparator0 = "";
                for (HasMetafieldsIdentifier item0 : identifiers) {
                    _queryBuilder.append(listSeparator0);
                    listSeparator0 = ",";
                    item0.appendTo(_queryBuilder);
                }
            }
            _queryBuilder.append(']');
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new MetafieldQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class Product extends AbstractResponse<Product> implements Node {
        public Product(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "title": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "handle": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "description": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "descriptionHtml": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "vendor": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "productType": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "tags": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> jsonAsString(element, key)));
                        break;
                    }
                    case "createdAt": {
                        responseData.put(key, value.isJsonNull() ? null : DateTime.parse(jsonAsString(value, key), ISODateTimeFormat.dateTimeParser().withOffsetParsed()));
                        break;
                    }
                    case "updatedAt": {
                        responseData.put(key, value.isJsonNull() ? null : DateTime.parse(jsonAsString(value, key), ISODateTimeFormat.dateTimeParser().withOffsetParsed()));
                        break;
                    }
                    case "publishedAt": {
                        responseData.put(key, value.isJsonNull() ? null : DateTime.parse(jsonAsString(value, key), ISODateTimeFormat.dateTimeParser().withOffsetParsed()));
                        break;
                    }
                    case "availableForSale": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsBoolean(value, key));
                        break;
                    }
                    case "onlineStoreUrl": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "requiresSellingPlan": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsBoolean(value, key));
                        break;
                    }
                    case "featuredImage": {
                        responseData.put(key, value.isJsonNull() ? null : new Image(jsonAsObject(value, key)));
                        break;
                    }
                    case "images": {
                        responseData.put(key, value.isJsonNull() ? null : new ImageConnection(jsonAsObject(value, key)));
                        break;
                    }
                    case "media": {
                        responseData.put(key, value.isJsonNull() ? null : new MediaConnection(jsonAsObject(value, key)));
                        break;
                    }
                    case "options": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new ProductOption(jsonAsObject(element, key))));
                        break;
                    }
                    case "variants": {
                        responseData.put(key, value.isJsonNull() ? null : new ProductVariantConnection(jsonAsObject(value, key)));
                        break;
                    }
                    case "collections": {
                        responseData.put(key, value.isJsonNull() ? null : new CollectionConnection(jsonAsObject(value, key)));
                        break;
                    }
                    case "sellingPlanGroups": {
                        responseData.put(key, value.isJsonNull() ? null : new SellingPlanGroupConnection(jsonAsObject(value, key)));
                        break;
                    }
                    case "metafields": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new Metafield(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "Product";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public String getHandle() {
            return (String) get("handle");
        }

        public String getDescription() {
            return (String) get("description");
        }

        public String getDescriptionHtml() {
            return (String) get("descriptionHtml");
        }

        public String getVendor() {
            return (String) get("vendor");
        }

        public String getProductType() {
            return (String) get("productType");
        }

        public List<String> getTags() {
            return (List<String>) get("tags");
        }

        public DateTime getCreatedAt() {
            return (DateTime) get("createdAt");
        }

        public DateTime getUpdatedAt() {
            return (DateTime) get("updatedAt");
        }

        public DateTime getPublishedAt() {
            return (DateTime) get("publishedAt");
        }

        public Boolean getAvailableForSale() {
            return (Boolean) get("availableForSale");
        }

        public String getOnlineStoreUrl() {
            return (String) get("onlineStoreUrl");
        }

        public Boolean getRequiresSellingPlan() {
            return (Boolean) get("requiresSellingPlan");
        }

        public Image getFeaturedImage() {
            return (Image) get("featuredImage");
        }

        public ImageConnection getImages() {
            return (ImageConnection) get("images");
        }

        public MediaConnection getMedia() {
            return (MediaConnection) get("media");
        }

        public List<ProductOption> getOptions() {
            return (List<ProductOption>) get("options");
        }

        public ProductVariantConnection getVariants() {
            return (ProductVariantConnection) get("variants");
        }

        public CollectionConnection getCollections() {
            return (CollectionConnection) get("collections");
        }

        public SellingPlanGroupConnection getSellingPlanGroups() {
            return (SellingPlanGroupConnection) get("sellingPlanGroups");
        }

        public List<Metafield> getMetafields() {
            return (List<Metafield>) get("metafields");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "featuredImage": return true;
                case "images": return true;
                case "media": return true;
                case "options": return true;
                case "variants": return true;
                case "collections": return true;
                case "sellingPlanGroups": return true;
                case "metafields": return true;
                default: return false;
            }
        }
    }


    public enum ProductCollectionSortKeys {
        TITLE,
        PRICE,
        BEST_SELLING,
        CREATED,
        ID,
        MANUAL,
        COLLECTION_DEFAULT,
        RELEVANCE;

        /** The value of a GraphQL name, or null for null or a name this build does not know. */
        public static ProductCollectionSortKeys fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }


    public interface ProductConnectionQueryDefinition {
        void define(ProductConnectionQuery _queryBuilder);
    }

    public static class ProductConnectionQuery extends Query<ProductConnectionQuery> {
        ProductConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ProductConnectionQuery edges(ProductEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new ProductEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductConnectionQuery pageInfo(PageInfoQueryDefinition queryDef) {
            startField("pageInfo");
            _queryBuilder.append('{');
            queryDef.define(new PageInfoQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductConnectionQuery filters(FilterQueryDefinition queryDef) {
            startField("filters");
            _queryBuilder.append('{');
            queryDef.define(new FilterQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class ProductConnection extends AbstractResponse<ProductConnection> {
        public ProductConnection(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "edges": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new ProductEdge(jsonAsObject(element, key))));
                        break;
                    }
                    case "pageInfo": {
                        responseData.put(key, value.isJsonNull() ? null : new PageInfo(jsonAsObject(value, key)));
                        break;
                    }
                    case "filters": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new Filter(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "ProductConnection";
        }

        public List<ProductEdge> getEdges() {
            return (List<ProductEdge>) get("edges");
        }

        public PageInfo getPageInfo() {
            return (PageInfo) get("pageInfo");
        }

        public List<Filter> getFilters() {
            return (List<Filter>) get("filters");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "edges": return true;
                case "pageInfo": return true;
                case "filters": return true;
                default: return false;
            }
        }
    }


    public interface ProductEdgeQueryDefinition {
        void define(ProductEdgeQuery _queryBuilder);
    }

    public static class ProductEdgeQuery extends Query<ProductEdgeQuery> {
        ProductEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ProductEdgeQuery cursor() {
            startField("cursor");
            return this;
        }

        public ProductEdgeQuery node(ProductQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new ProductQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class ProductEdge extends AbstractResponse<ProductEdge> {
        public ProductEdge(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cursor": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "node": {
                        responseData.put(key, value.isJsonNull() ? null : new Product(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "ProductEdge";
        }

        public String getCursor() {
            return (String) get("cursor");
        }

        public Product getNode() {
            return (Product) get("node");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "node": return true;
                default: return false;
            }
        }
    }


    public static class ProductFilter implements Serializable {
        private Input<String> productType = Input.undefined();
        private Input<String> tag = Input.undefined();
        private Input<String> productVendor = Input.undefined();
        private Input<Boolean> available = Input.undefined();
        private Input<PriceRangeFilter> price = Input.undefined();
        private Input<VariantOptionFilter> variantOption = Input.undefined();

        public ProductFilter() {
        }

        public String getProductType() {
            return productType.getValue();
        }

        public ProductFilter setProductType(String productType) {
            this.productType = Input.optional(productType);
            return this;
        }

        public String getTag() {
            return tag.getValue();
        }

        public ProductFilter setTag(String tag) {
            this.tag = Input.optional(tag);
            return this;
        }

        public String getProductVendor() {
            return productVendor.getValue();
        }

        public ProductFilter setProductVendor(String productVendor) {
            this.productVendor = Input.optional(productVendor);
            return this;
        }

        public Boolean getAvailable() {
            return available.getValue();
        }

        public ProductFilter setAvailable(Boolean available) {
            this.available = Input.optional(available);
            return this;
        }

        public PriceRangeFilter getPrice() {
            return price.getValue();
        }

        public ProductFilter setPrice(PriceRangeFilter price) {
            this.price = Input.optional(price);
            return this;
        }

        public VariantOptionFilter getVariantOption() {
            return variantOption.getValue();
        }

        public ProductFilter setVariantOption(VariantOptionFilter variantOption) {
            this.variantOption = Input.optional(variantOption);
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            String separator = "";
            _queryBuilder.append('{');
            if (productType.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("productType:");
                if (productType.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, productType.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (tag.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("tag:");
                if (tag.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, tag.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (productVendor.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("productVendor:");
                if (productVendor.getValue() != null) {
                    Query.appendQuotedString(_queryBuilder, productVendor.getValue().toString());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (available.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("available:");
                if (available.getValue() != null) {
                    _queryBuilder.append(available.getValue());
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (price.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("price:");
                if (price.getValue() != null) {
                    price.getValue().appendTo(_queryBuilder);
                } else {
                    _queryBuilder.append("null");
                }
            }
            if (variantOption.isDefined()) {
                _queryBuilder.append(separator);
                separator = ",";
                _queryBuilder.append("variantOption:");
                if (variantOption.getValue() != null) {
                    variantOption.getValue().appendTo(_queryBuilder);
                } else {
                    _queryBuilder.append("null");
                }
            }
            _queryBuilder.append('}');
        }
    }


    public interface ProductOptionQueryDefinition {
        void define(ProductOptionQuery _queryBuilder);
    }

    public static class ProductOptionQuery extends Query<ProductOptionQuery> {
        ProductOptionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public ProductOptionQuery id() {
            startField("id");
            return this;
        }

        public ProductOptionQuery name() {
            startField("name");
            return this;
        }

        public ProductOptionQuery values() {
            startField("values");
            return this;
        }

        public ProductOptionQuery optionValues(ProductOptionValueQueryDefinition queryDef) {
            startField("optionValues");
            _queryBuilder.append('{');
            queryDef.define(new ProductOptionValueQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class ProductOption extends AbstractResponse<ProductOption> implements Node {
        public ProductOption(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "name": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "values": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> jsonAsString(element, key)));
                        break;
                    }
                    case "optionValues": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new ProductOptionValue(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "ProductOption";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getName() {
            return (String) get("name");
        }

        public List<String> getValues() {
            return (List<String>) get("values");
        }

        public List<ProductOptionValue> getOptionValues() {
            return (List<ProductOptionValue>) get("optionValues");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "optionValues": return true;
                default: return false;
            }
        }
    }


    public interface ProductOptionValueQueryDefinition {
        void define(ProductOptionValueQuery _queryBuilder);
    }

    public static class ProductOptionValueQuery extends Query<ProductOptionValueQuery> {
        ProductOptionValueQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ProductOptionValueQuery id() {
            startField("id");
            return this;
        }

        public ProductOptionValueQuery name() {
            startField("name");
            return this;
        }
    }


    public static class ProductOptionValue extends AbstractResponse<ProductOptionValue> {
        public ProductOptionValue(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "name": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "ProductOptionValue";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getName() {
            return (String) get("name");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public enum ProductRecommendationIntent {
        RELATED,
        COMPLEMENTARY;

        /** The value of a GraphQL name, or null for null or a name this build does not know. */
        public static ProductRecommendationIntent fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }


    public enum ProductSortKeys {
        TITLE,
        PRODUCT_TYPE,
        VENDOR,
        UPDATED_AT,
        CREATED_AT,
        BEST_SELLING,
        PRICE,
        ID,
        RELEVANCE;

        /** The value of a GraphQL name, or null for null or a name this build does not know. */
        public static ProductSortKeys fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }


    public interface ProductVariantQueryDefinition {
        void define(ProductVariantQuery _queryBuilder);
    }

    public static class ProductVariantQuery extends Query<ProductVariantQuery> {
        ProductVariantQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public ProductVariantQuery id() {
            startField("id");
            return this;
        }

        public ProductVariantQuery title() {
            startField("title");
            return this;
        }

        public ProductVariantQuery sku() {
            startField("sku");
            return this;
        }

        public ProductVariantQuery barcode() {
            startField("barcode");
            return this;
        }

        public ProductVariantQuery availableForSale() {
            startField("availableForSale");
            return this;
        }

        public ProductVariantQuery currentlyNotInStock() {
            startField("currentlyNotInStock");
            return this;
        }

        public ProductVariantQuery quantityAvailable() {
            startField("quantityAvailable");
            return this;
        }

        public ProductVariantQuery weight() {
            startField("weight");
            return this;
        }

        public ProductVariantQuery weightUnit() {
            startField("weightUnit");
            return this;
        }

        public ProductVariantQuery price(MoneyV2QueryDefinition queryDef) {
            startField("price");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductVariantQuery compareAtPrice(MoneyV2QueryDefinition queryDef) {
            startField("compareAtPrice");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductVariantQuery image(ImageQueryDefinition queryDef) {
            startField("image");
            _queryBuilder.append('{');
            queryDef.define(new ImageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductVariantQuery selectedOptions(SelectedOptionQueryDefinition queryDef) {
            startField("selectedOptions");
            _queryBuilder.append('{');
            queryDef.define(new SelectedOptionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductVariantQuery product(ProductQueryDefinition queryDef) {
            startField("product");
            _queryBuilder.append('{');
            queryDef.define(new ProductQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class SellingPlanAllocationsArguments extends Arguments {
            SellingPlanAllocationsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public SellingPlanAllocationsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public SellingPlanAllocationsArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }
        }

        public interface SellingPlanAllocationsArgumentsDefinition {
            void define(SellingPlanAllocationsArguments args);
        }

        public ProductVariantQuery sellingPlanAllocations(SellingPlanAllocationsArgumentsDefinition argsDef, SellingPlanAllocationConnectionQueryDefinition queryDef) {
            startField("sellingPlanAllocations");
            SellingPlanAllocationsArguments optionalArguments = new SellingPlanAllocationsArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            SellingPlanAllocationsArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanAllocationConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductVariantQuery metafields(List<HasMetafieldsIdentifier> identifiers, MetafieldQueryDefinition queryDef) {
            startField("metafields");
            _queryBuilder.append("(identifiers:");
            _queryBuilder.append('[');
            {
                String listSeparator0 = "";
                for (HasMetafieldsIdentifier item0 : identifiers) {
                    _queryBuilder.append(listSeparator0);
                    listSeparator0 = ",";
                    item0.appendTo(_queryBuilder);
                }
            }
            _queryBuilder.append(']');
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new MetafieldQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class ProductVariant extends AbstractResponse<ProductVariant> implements Node, Merchandise {
        public ProductVariant(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "title": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "sku": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "barcode": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "availableForSale": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsBoolean(value, key));
                        break;
                    }
                    case "currentlyNotInStock": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsBoolean(value, key));
                        break;
                    }
                    case "quantityAvailable": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsInteger(value, key));
                        break;
                    }
                    case "weight": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsDouble(value, key));
                        break;
                    }
                    case "weightUnit": {
                        responseData.put(key, value.isJsonNull() ? null : WeightUnit.fromGraphQl(jsonAsString(value, key)));
                        break;
                    }
                    case "price": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "compareAtPrice": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "image": {
                        responseData.put(key, value.isJsonNull() ? null : new Image(jsonAsObject(value, key)));
                        break;
                    }
                    case "selectedOptions": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new SelectedOption(jsonAsObject(element, key))));
                        break;
                    }
                    case "product": {
                        responseData.put(key, value.isJsonNull() ? null : new Product(jsonAsObject(value, key)));
                        break;
                    }
                    case "sellingPlanAllocations": {
                        responseData.put(key, value.isJsonNull() ? null : new SellingPlanAllocationConnection(jsonAsObject(value, key)));
                        break;
                    }
                    case "metafields": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new Metafield(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "ProductVariant";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public String getSku() {
            return (String) get("sku");
        }

        public String getBarcode() {
            return (String) get("barcode");
        }

        public Boolean getAvailableForSale() {
            return (Boolean) get("availableForSale");
        }

        public Boolean getCurrentlyNotInStock() {
            return (Boolean) get("currentlyNotInStock");
        }

        public Integer getQuantityAvailable() {
            return (Integer) get("quantityAvailable");
        }

        public Double getWeight() {
            return (Double) get("weight");
        }

        public WeightUnit getWeightUnit() {
            return (WeightUnit) get("weightUnit");
        }

        public MoneyV2 getPrice() {
            return (MoneyV2) get("price");
        }

        public MoneyV2 getCompareAtPrice() {
            return (MoneyV2) get("compareAtPrice");
        }

        public Image getImage() {
            return (Image) get("image");
        }

        public List<SelectedOption> getSelectedOptions() {
            return (List<SelectedOption>) get("selectedOptions");
        }

        public Product getProduct() {
            return (Product) get("product");
        }

        public SellingPlanAllocationConnection getSellingPlanAllocations() {
            return (SellingPlanAllocationConnection) get("sellingPlanAllocations");
        }

        public List<Metafield> getMetafields() {
            return (List<Metafield>) get("metafields");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "price": return true;
                case "compareAtPrice": return true;
                case "image": return true;
                case "selectedOptions": return true;
                case "product": return true;
                case "sellingPlanAllocations": return true;
                case "metafields": return true;
                default: return false;
            }
        }
    }


    public interface ProductVariantConnectionQueryDefinition {
        void define(ProductVariantConnectionQuery _queryBuilder);
    }

    public static class ProductVariantConnectionQuery extends Query<ProductVariantConnectionQuery> {
        ProductVariantConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ProductVariantConnectionQuery edges(ProductVariantEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new ProductVariantEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ProductVariantConnectionQuery pageInfo(PageInfoQueryDefinition queryDef) {
            startField("pageInfo");
            _queryBuilder.append('{');
            queryDef.define(new PageInfoQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class ProductVariantConnection extends AbstractResponse<ProductVariantConnection> {
        public ProductVariantConnection(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "edges": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new ProductVariantEdge(jsonAsObject(element, key))));
                        break;
                    }
                    case "pageInfo": {
                        responseData.put(key, value.isJsonNull() ? null : new PageInfo(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "ProductVariantConnection";
        }

        public List<ProductVariantEdge> getEdges() {
            return (List<ProductVariantEdge>) get("edges");
        }

        public PageInfo getPageInfo() {
            return (PageInfo) get("pageInfo");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "edges": return true;
                case "pageInfo": return true;
                default: return false;
            }
        }
    }


    public interface ProductVariantEdgeQueryDefinition {
        void define(ProductVariantEdgeQuery _queryBuilder);
    }

    public static class ProductVariantEdgeQuery extends Query<ProductVariantEdgeQuery> {
        ProductVariantEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ProductVariantEdgeQuery cursor() {
            startField("cursor");
            return this;
        }

        public ProductVariantEdgeQuery node(ProductVariantQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new ProductVariantQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class ProductVariantEdge extends AbstractResponse<ProductVariantEdge> {
        public ProductVariantEdge(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "cursor": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "node": {
                        responseData.put(key, value.isJsonNull() ? null : new ProductVariant(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "ProductVariantEdge";
        }

        public String getCursor() {
            return (String) get("cursor");
        }

        public ProductVariant getNode() {
            return (ProductVariant) get("node");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "node": return true;
                default: return false;
            }
        }
    }


    public interface QueryRootQueryDefinition {
        void define(QueryRootQuery _queryBuilder);
    }

    public static class QueryRootQuery extends Query<QueryRootQuery> {
        QueryRootQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public QueryRootQuery node(ID id, NodeQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append("(id:");
            Query.appendQuotedString(_queryBuilder, id.toString());
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new NodeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public QueryRootQuery nodes(List<ID> ids, NodeQueryDefinition queryDef) {
            startField("nodes");
            _queryBuilder.append("(ids:");
            _queryBuilder.append('[');
            {
                String listSeparator0 = "";
                for (ID item0 : ids) {
                    _queryBuilder.append(listSeparator0);
                    listSeparator0 = ",";
                    Query.appendQuotedString(_queryBuilder, item0.toString());
                }
            }
            _queryBuilder.append(']');
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new NodeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class ProductArguments extends Arguments {
            ProductArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public ProductArguments id(ID value) {
                if (value != null) {
                    startArgument("id");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }

            public ProductArguments handle(String value) {
                if (value != null) {
                    startArgument("handle");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }
        }

        public interface ProductArgumentsDefinition {
            void define(ProductArguments args);
        }

        public QueryRootQuery product(ProductArgumentsDefinition argsDef, ProductQueryDefinition queryDef) {
            startField("product");
            ProductArguments optionalArguments = new ProductArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            ProductArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new ProductQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class ProductsArguments extends Arguments {
            ProductsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public ProductsArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public ProductsArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }

            public ProductsArguments reverse(Boolean value) {
                if (value != null) {
                    startArgument("reverse");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public ProductsArguments sortKey(ProductSortKeys value) {
                if (value != null) {
                    startArgument("sortKey");
                    _queryBuilder.append(value.toString());
                }
                return this;
            }

            public ProductsArguments query(String value) {
                if (value != null) {
                    startArgument("query");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }
        }

        public interface ProductsArgumentsDefinition {
            void define(ProductsArguments args);
        }

        public QueryRootQuery products(ProductsArgumentsDefinition argsDef, ProductConnectionQueryDefinition queryDef) {
            startField("products");
            ProductsArguments optionalArguments = new ProductsArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            ProductsArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new ProductConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class CollectionArguments extends Arguments {
            CollectionArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public CollectionArguments id(ID value) {
                if (value != null) {
                    startArgument("id");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }

            public CollectionArguments handle(String value) {
                if (value != null) {
                    startArgument("handle");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }
        }

        public interface CollectionArgumentsDefinition {
            void define(CollectionArguments args);
        }

        public QueryRootQuery collection(CollectionArgumentsDefinition argsDef, CollectionQueryDefinition queryDef) {
            startField("collection");
            CollectionArguments optionalArguments = new CollectionArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            CollectionArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new CollectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public QueryRootQuery customer(String customerAccessToken, CustomerQueryDefinition queryDef) {
            startField("customer");
            _queryBuilder.append("(customerAccessToken:");
            Query.appendQuotedString(_queryBuilder, customerAccessToken.toString());
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CustomerQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public QueryRootQuery cart(ID id, CartQueryDefinition queryDef) {
            startField("cart");
            _queryBuilder.append("(id:");
            Query.appendQuotedString(_queryBuilder, id.toString());
            _queryBuilder.append(')');
            _queryBuilder.append('{');
            queryDef.define(new CartQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public QueryRootQuery localization(LocalizationQueryDefinition queryDef) {
            startField("localization");
            _queryBuilder.append('{');
            queryDef.define(new LocalizationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public QueryRootQuery shop(ShopQueryDefinition queryDef) {
            startField("shop");
            _queryBuilder.append('{');
            queryDef.define(new ShopQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class PagesArguments extends Arguments {
            PagesArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public PagesArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public PagesArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }
        }

        public interface PagesArgumentsDefinition {
            void define(PagesArguments args);
        }

        public QueryRootQuery pages(PagesArgumentsDefinition argsDef, PageConnectionQueryDefinition queryDef) {
            startField("pages");
            PagesArguments optionalArguments = new PagesArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            PagesArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new PageConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class ProductRecommendationsArguments extends Arguments {
            ProductRecommendationsArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public ProductRecommendationsArguments productId(ID value) {
                if (value != null) {
                    startArgument("productId");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }

            public ProductRecommendationsArguments intent(ProductRecommendationIntent value) {
                if (value != null) {
                    startArgument("intent");
                    _queryBuilder.append(value.toString());
                }
                return this;
            }
        }

        public interface ProductRecommendationsArgumentsDefinition {
            void define(ProductRecommendationsArguments args);
        }

        public QueryRootQuery productRecommendations(ProductRecommendationsArgumentsDefinition argsDef, ProductQueryDefinition queryDef) {
            startField("productRecommendations");
            ProductRecommendationsArguments optionalArguments = new ProductRecommendationsArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            ProductRecommendationsArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new ProductQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public String toString() {
            return _queryBuilder.toString();
        }
    }


    public static class QueryRoot extends AbstractResponse<QueryRoot> {
        public QueryRoot(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "node": {
                        responseData.put(key, value.isJsonNull() ? null : UnknownNode.create(jsonAsObject(value, key)));
                        break;
                    }
                    case "nodes": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> UnknownNode.create(jsonAsObject(element, key))));
                        break;
                    }
                    case "product": {
                        responseData.put(key, value.isJsonNull() ? null : new Product(jsonAsObject(value, key)));
                        break;
                    }
                    case "products": {
                        responseData.put(key, value.isJsonNull() ? null : new ProductConnection(jsonAsObject(value, key)));
                        break;
                    }
                    case "collection": {
                        responseData.put(key, value.isJsonNull() ? null : new Collection(jsonAsObject(value, key)));
                        break;
                    }
                    case "customer": {
                        responseData.put(key, value.isJsonNull() ? null : new Customer(jsonAsObject(value, key)));
                        break;
                    }
                    case "cart": {
                        responseData.put(key, value.isJsonNull() ? null : new Cart(jsonAsObject(value, key)));
                        break;
                    }
                    case "localization": {
                        responseData.put(key, value.isJsonNull() ? null : new Localization(jsonAsObject(value, key)));
                        break;
                    }
                    case "shop": {
                        responseData.put(key, value.isJsonNull() ? null : new Shop(jsonAsObject(value, key)));
                        break;
                    }
                    case "pages": {
                        responseData.put(key, value.isJsonNull() ? null : new PageConnection(jsonAsObject(value, key)));
                        break;
                    }
                    case "productRecommendations": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new Product(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "QueryRoot";
        }

        public Node getNode() {
            return (Node) get("node");
        }

        public List<Node> getNodes() {
            return (List<Node>) get("nodes");
        }

        public Product getProduct() {
            return (Product) get("product");
        }

        public ProductConnection getProducts() {
            return (ProductConnection) get("products");
        }

        public Collection getCollection() {
            return (Collection) get("collection");
        }

        public Customer getCustomer() {
            return (Customer) get("customer");
        }

        public Cart getCart() {
            return (Cart) get("cart");
        }

        public Localization getLocalization() {
            return (Localization) get("localization");
        }

        public Shop getShop() {
            return (Shop) get("shop");
        }

        public PageConnection getPages() {
            return (PageConnection) get("pages");
        }

        public List<Product> getProductRecommendations() {
            return (List<Product>) get("productRecommendations");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "node": return true;
                case "nodes": return true;
                case "product": return true;
                case "products": return true;
                case "collection": return true;
                case "customer": return true;
                case "cart": return true;
                case "localization": return true;
                case "shop": return true;
                case "pages": return true;
                case "productRecommendations": return true;
                default: return false;
            }
        }
    }


    public interface SelectedOptionQueryDefinition {
        void define(SelectedOptionQuery _queryBuilder);
    }

    public static class SelectedOptionQuery extends Query<SelectedOptionQuery> {
        SelectedOptionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SelectedOptionQuery name() {
            startField("name");
            return this;
        }

        public SelectedOptionQuery value() {
            startField("value");
            return this;
        }
    }


    public static class SelectedOption extends AbstractResponse<SelectedOption> {
        public SelectedOption(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "name": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "value": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "SelectedOption";
        }

        public String getName() {
            return (String) get("name");
        }

        public String getValue() {
            return (String) get("value");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface SellingPlanQueryDefinition {
        void define(SellingPlanQuery _queryBuilder);
    }

    public static class SellingPlanQuery extends Query<SellingPlanQuery> {
        SellingPlanQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanQuery id() {
            startField("id");
            return this;
        }

        public SellingPlanQuery name() {
            startField("name");
            return this;
        }

        public SellingPlanQuery description() {
            startField("description");
            return this;
        }

        public SellingPlanQuery options(SellingPlanOptionQueryDefinition queryDef) {
            startField("options");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanOptionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public SellingPlanQuery priceAdjustments(SellingPlanPriceAdjustmentQueryDefinition queryDef) {
            startField("priceAdjustments");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanPriceAdjustmentQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class SellingPlan extends AbstractResponse<SellingPlan> {
        public SellingPlan(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "name": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "description": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "options": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new SellingPlanOption(jsonAsObject(element, key))));
                        break;
                    }
                    case "priceAdjustments": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new SellingPlanPriceAdjustment(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "SellingPlan";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getName() {
            return (String) get("name");
        }

        public String getDescription() {
            return (String) get("description");
        }

        public List<SellingPlanOption> getOptions() {
            return (List<SellingPlanOption>) get("options");
        }

        public List<SellingPlanPriceAdjustment> getPriceAdjustments() {
            return (List<SellingPlanPriceAdjustment>) get("priceAdjustments");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "options": return true;
                case "priceAdjustments": return true;
                default: return false;
            }
        }
    }


    public interface SellingPlanAllocationQueryDefinition {
        void define(SellingPlanAllocationQuery _queryBuilder);
    }

    public static class SellingPlanAllocationQuery extends Query<SellingPlanAllocationQuery> {
        SellingPlanAllocationQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanAllocationQuery sellingPlan(SellingPlanQueryDefinition queryDef) {
            startField("sellingPlan");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public SellingPlanAllocationQuery priceAdjustments(SellingPlanAllocationPriceAdjustmentQueryDefinition queryDef) {
            startField("priceAdjustments");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanAllocationPriceAdjustmentQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class SellingPlanAllocation extends AbstractResponse<SellingPlanAllocation> {
        public SellingPlanAllocation(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "sellingPlan": {
                        responseData.put(key, value.isJsonNull() ? null : new SellingPlan(jsonAsObject(value, key)));
                        break;
                    }
                    case "priceAdjustments": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new SellingPlanAllocationPriceAdjustment(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "SellingPlanAllocation";
        }

        public SellingPlan getSellingPlan() {
            return (SellingPlan) get("sellingPlan");
        }

        public List<SellingPlanAllocationPriceAdjustment> getPriceAdjustments() {
            return (List<SellingPlanAllocationPriceAdjustment>) get("priceAdjustments");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "sellingPlan": return true;
                case "priceAdjustments": return true;
                default: return false;
            }
        }
    }


    public interface SellingPlanAllocationConnectionQueryDefinition {
        void define(SellingPlanAllocationConnectionQuery _queryBuilder);
    }

    public static class SellingPlanAllocationConnectionQuery extends Query<SellingPlanAllocationConnectionQuery> {
        SellingPlanAllocationConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanAllocationConnectionQuery edges(SellingPlanAllocationEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanAllocationEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class SellingPlanAllocationConnection extends AbstractResponse<SellingPlanAllocationConnection> {
        public SellingPlanAllocationConnection(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "edges": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new SellingPlanAllocationEdge(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "SellingPlanAllocationConnection";
        }

        public List<SellingPlanAllocationEdge> getEdges() {
            return (List<SellingPlanAllocationEdge>) get("edges");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "edges": return true;
                default: return false;
            }
        }
    }


    public interface SellingPlanAllocationEdgeQueryDefinition {
        void define(SellingPlanAllocationEdgeQuery _queryBuilder);
    }

    public static class SellingPlanAllocationEdgeQuery extends Query<SellingPlanAllocationEdgeQuery> {
        SellingPlanAllocationEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanAllocationEdgeQuery node(SellingPlanAllocationQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanAllocationQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class SellingPlanAllocationEdge extends AbstractResponse<SellingPlanAllocationEdge> {
        public SellingPlanAllocationEdge(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "node": {
                        responseData.put(key, value.isJsonNull() ? null : new SellingPlanAllocation(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "SellingPlanAllocationEdge";
        }

        public SellingPlanAllocation getNode() {
            return (SellingPlanAllocation) get("node");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "node": return true;
                default: return false;
            }
        }
    }


    public interface SellingPlanAllocationPriceAdjustmentQueryDefinition {
        void define(SellingPlanAllocationPriceAdjustmentQuery _queryBuilder);
    }

    public static class SellingPlanAllocationPriceAdjustmentQuery extends Query<SellingPlanAllocationPriceAdjustmentQuery> {
        SellingPlanAllocationPriceAdjustmentQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanAllocationPriceAdjustmentQuery price(MoneyV2QueryDefinition queryDef) {
            startField("price");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public SellingPlanAllocationPriceAdjustmentQuery compareAtPrice(MoneyV2QueryDefinition queryDef) {
            startField("compareAtPrice");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public SellingPlanAllocationPriceAdjustmentQuery perDeliveryPrice(MoneyV2QueryDefinition queryDef) {
            startField("perDeliveryPrice");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public SellingPlanAllocationPriceAdjustmentQuery unitPrice(MoneyV2QueryDefinition queryDef) {
            startField("unitPrice");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class SellingPlanAllocationPriceAdjustment extends AbstractResponse<SellingPlanAllocationPriceAdjustment> {
        public SellingPlanAllocationPriceAdjustment(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "price": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "compareAtPrice": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "perDeliveryPrice": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "unitPrice": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "SellingPlanAllocationPriceAdjustment";
        }

        public MoneyV2 getPrice() {
            return (MoneyV2) get("price");
        }

        public MoneyV2 getCompareAtPrice() {
            return (MoneyV2) get("compareAtPrice");
        }

        public MoneyV2 getPerDeliveryPrice() {
            return (MoneyV2) get("perDeliveryPrice");
        }

        public MoneyV2 getUnitPrice() {
            return (MoneyV2) get("unitPrice");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "price": return true;
                case "compareAtPrice": return true;
                case "perDeliveryPrice": return true;
                case "unitPrice": return true;
                default: return false;
            }
        }
    }


    public interface SellingPlanConnectionQueryDefinition {
        void define(SellingPlanConnectionQuery _queryBuilder);
    }

    public static class SellingPlanConnectionQuery extends Query<SellingPlanConnectionQuery> {
        SellingPlanConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanConnectionQuery edges(SellingPlanEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class SellingPlanConnection extends AbstractResponse<SellingPlanConnection> {
        public SellingPlanConnection(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "edges": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new SellingPlanEdge(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "SellingPlanConnection";
        }

        public List<SellingPlanEdge> getEdges() {
            return (List<SellingPlanEdge>) get("edges");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "edges": return true;
                default: return false;
            }
        }
    }


    public interface SellingPlanEdgeQueryDefinition {
        void define(SellingPlanEdgeQuery _queryBuilder);
    }

    public static class SellingPlanEdgeQuery extends Query<SellingPlanEdgeQuery> {
        SellingPlanEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanEdgeQuery node(SellingPlanQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class SellingPlanEdge extends AbstractResponse<SellingPlanEdge> {
        public SellingPlanEdge(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "node": {
                        responseData.put(key, value.isJsonNull() ? null : new SellingPlan(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "SellingPlanEdge";
        }

        public SellingPlan getNode() {
            return (SellingPlan) get("node");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "node": return true;
                default: return false;
            }
        }
    }


    public interface SellingPlanFixedAmountPriceAdjustmentQueryDefinition {
        void define(SellingPlanFixedAmountPriceAdjustmentQuery _queryBuilder);
    }

    public static class SellingPlanFixedAmountPriceAdjustmentQuery extends Query<SellingPlanFixedAmountPriceAdjustmentQuery> {
        SellingPlanFixedAmountPriceAdjustmentQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanFixedAmountPriceAdjustmentQuery adjustmentAmount(MoneyV2QueryDefinition queryDef) {
            startField("adjustmentAmount");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class SellingPlanFixedAmountPriceAdjustment extends AbstractResponse<SellingPlanFixedAmountPriceAdjustment> implements SellingPlanPriceAdjustmentValue {
        public SellingPlanFixedAmountPriceAdjustment(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "adjustmentAmount": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "SellingPlanFixedAmountPriceAdjustment";
        }

        public MoneyV2 getAdjustmentAmount() {
            return (MoneyV2) get("adjustmentAmount");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "adjustmentAmount": return true;
                default: return false;
            }
        }
    }


    public interface SellingPlanFixedPriceAdjustmentQueryDefinition {
        void define(SellingPlanFixedPriceAdjustmentQuery _queryBuilder);
    }

    public static class SellingPlanFixedPriceAdjustmentQuery extends Query<SellingPlanFixedPriceAdjustmentQuery> {
        SellingPlanFixedPriceAdjustmentQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanFixedPriceAdjustmentQuery price(MoneyV2QueryDefinition queryDef) {
            startField("price");
            _queryBuilder.append('{');
            queryDef.define(new MoneyV2Query(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class SellingPlanFixedPriceAdjustment extends AbstractResponse<SellingPlanFixedPriceAdjustment> implements SellingPlanPriceAdjustmentValue {
        public SellingPlanFixedPriceAdjustment(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "price": {
                        responseData.put(key, value.isJsonNull() ? null : new MoneyV2(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "SellingPlanFixedPriceAdjustment";
        }

        public MoneyV2 getPrice() {
            return (MoneyV2) get("price");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "price": return true;
                default: return false;
            }
        }
    }


    public interface SellingPlanGroupQueryDefinition {
        void define(SellingPlanGroupQuery _queryBuilder);
    }

    public static class SellingPlanGroupQuery extends Query<SellingPlanGroupQuery> {
        SellingPlanGroupQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanGroupQuery name() {
            startField("name");
            return this;
        }

        public SellingPlanGroupQuery options(SellingPlanGroupOptionQueryDefinition queryDef) {
            startField("options");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanGroupOptionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public class SellingPlansArguments extends Arguments {
            SellingPlansArguments(StringBuilder _queryBuilder) {
                super(_queryBuilder, true);
            }

            public SellingPlansArguments first(Integer value) {
                if (value != null) {
                    startArgument("first");
                    _queryBuilder.append(value);
                }
                return this;
            }

            public SellingPlansArguments after(String value) {
                if (value != null) {
                    startArgument("after");
                    Query.appendQuotedString(_queryBuilder, value.toString());
                }
                return this;
            }
        }

        public interface SellingPlansArgumentsDefinition {
            void define(SellingPlansArguments args);
        }

        public SellingPlanGroupQuery sellingPlans(SellingPlansArgumentsDefinition argsDef, SellingPlanConnectionQueryDefinition queryDef) {
            startField("sellingPlans");
            SellingPlansArguments optionalArguments = new SellingPlansArguments(_queryBuilder);
            argsDef.define(optionalArguments);
            SellingPlansArguments.end(optionalArguments);
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanConnectionQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class SellingPlanGroup extends AbstractResponse<SellingPlanGroup> {
        public SellingPlanGroup(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "name": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "options": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new SellingPlanGroupOption(jsonAsObject(element, key))));
                        break;
                    }
                    case "sellingPlans": {
                        responseData.put(key, value.isJsonNull() ? null : new SellingPlanConnection(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "SellingPlanGroup";
        }

        public String getName() {
            return (String) get("name");
        }

        public List<SellingPlanGroupOption> getOptions() {
            return (List<SellingPlanGroupOption>) get("options");
        }

        public SellingPlanConnection getSellingPlans() {
            return (SellingPlanConnection) get("sellingPlans");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "options": return true;
                case "sellingPlans": return true;
                default: return false;
            }
        }
    }


    public interface SellingPlanGroupConnectionQueryDefinition {
        void define(SellingPlanGroupConnectionQuery _queryBuilder);
    }

    public static class SellingPlanGroupConnectionQuery extends Query<SellingPlanGroupConnectionQuery> {
        SellingPlanGroupConnectionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanGroupConnectionQuery edges(SellingPlanGroupEdgeQueryDefinition queryDef) {
            startField("edges");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanGroupEdgeQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class SellingPlanGroupConnection extends AbstractResponse<SellingPlanGroupConnection> {
        public SellingPlanGroupConnection(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "edges": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new SellingPlanGroupEdge(jsonAsObject(element, key))));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "SellingPlanGroupConnection";
        }

        public List<SellingPlanGroupEdge> getEdges() {
            return (List<SellingPlanGroupEdge>) get("edges");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "edges": return true;
                default: return false;
            }
        }
    }


    public interface SellingPlanGroupEdgeQueryDefinition {
        void define(SellingPlanGroupEdgeQuery _queryBuilder);
    }

    public static class SellingPlanGroupEdgeQuery extends Query<SellingPlanGroupEdgeQuery> {
        SellingPlanGroupEdgeQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanGroupEdgeQuery node(SellingPlanGroupQueryDefinition queryDef) {
            startField("node");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanGroupQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class SellingPlanGroupEdge extends AbstractResponse<SellingPlanGroupEdge> {
        public SellingPlanGroupEdge(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "node": {
                        responseData.put(key, value.isJsonNull() ? null : new SellingPlanGroup(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "SellingPlanGroupEdge";
        }

        public SellingPlanGroup getNode() {
            return (SellingPlanGroup) get("node");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "node": return true;
                default: return false;
            }
        }
    }


    public interface SellingPlanGroupOptionQueryDefinition {
        void define(SellingPlanGroupOptionQuery _queryBuilder);
    }

    public static class SellingPlanGroupOptionQuery extends Query<SellingPlanGroupOptionQuery> {
        SellingPlanGroupOptionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanGroupOptionQuery name() {
            startField("name");
            return this;
        }

        public SellingPlanGroupOptionQuery values() {
            startField("values");
            return this;
        }
    }


    public static class SellingPlanGroupOption extends AbstractResponse<SellingPlanGroupOption> {
        public SellingPlanGroupOption(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "name": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "values": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> jsonAsString(element, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "SellingPlanGroupOption";
        }

        public String getName() {
            return (String) get("name");
        }

        public List<String> getValues() {
            return (List<String>) get("values");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface SellingPlanOptionQueryDefinition {
        void define(SellingPlanOptionQuery _queryBuilder);
    }

    public static class SellingPlanOptionQuery extends Query<SellingPlanOptionQuery> {
        SellingPlanOptionQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanOptionQuery name() {
            startField("name");
            return this;
        }

        public SellingPlanOptionQuery value() {
            startField("value");
            return this;
        }
    }


    public static class SellingPlanOption extends AbstractResponse<SellingPlanOption> {
        public SellingPlanOption(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "name": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "value": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "SellingPlanOption";
        }

        public String getName() {
            return (String) get("name");
        }

        public String getValue() {
            return (String) get("value");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface SellingPlanPercentagePriceAdjustmentQueryDefinition {
        void define(SellingPlanPercentagePriceAdjustmentQuery _queryBuilder);
    }

    public static class SellingPlanPercentagePriceAdjustmentQuery extends Query<SellingPlanPercentagePriceAdjustmentQuery> {
        SellingPlanPercentagePriceAdjustmentQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanPercentagePriceAdjustmentQuery adjustmentPercentage() {
            startField("adjustmentPercentage");
            return this;
        }
    }


    public static class SellingPlanPercentagePriceAdjustment extends AbstractResponse<SellingPlanPercentagePriceAdjustment> implements SellingPlanPriceAdjustmentValue {
        public SellingPlanPercentagePriceAdjustment(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "adjustmentPercentage": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsInteger(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "SellingPlanPercentagePriceAdjustment";
        }

        public Integer getAdjustmentPercentage() {
            return (Integer) get("adjustmentPercentage");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface SellingPlanPriceAdjustmentQueryDefinition {
        void define(SellingPlanPriceAdjustmentQuery _queryBuilder);
    }

    public static class SellingPlanPriceAdjustmentQuery extends Query<SellingPlanPriceAdjustmentQuery> {
        SellingPlanPriceAdjustmentQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public SellingPlanPriceAdjustmentQuery adjustmentValue(SellingPlanPriceAdjustmentValueQueryDefinition queryDef) {
            startField("adjustmentValue");
            _queryBuilder.append('{');
            queryDef.define(new SellingPlanPriceAdjustmentValueQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class SellingPlanPriceAdjustment extends AbstractResponse<SellingPlanPriceAdjustment> {
        public SellingPlanPriceAdjustment(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "adjustmentValue": {
                        responseData.put(key, value.isJsonNull() ? null : UnknownSellingPlanPriceAdjustmentValue.create(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "SellingPlanPriceAdjustment";
        }

        public SellingPlanPriceAdjustmentValue getAdjustmentValue() {
            return (SellingPlanPriceAdjustmentValue) get("adjustmentValue");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "adjustmentValue": return true;
                default: return false;
            }
        }
    }


    public interface SellingPlanPriceAdjustmentValueQueryDefinition {
        void define(SellingPlanPriceAdjustmentValueQuery _queryBuilder);
    }

    public static class SellingPlanPriceAdjustmentValueQuery extends Query<SellingPlanPriceAdjustmentValueQuery> {
        SellingPlanPriceAdjustmentValueQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("__typename");
        }

        public SellingPlanPriceAdjustmentValueQuery onSellingPlanFixedAmountPriceAdjustment(SellingPlanFixedAmountPriceAdjustmentQueryDefinition queryDef) {
            startInlineFragment("SellingPlanFixedAmountPriceAdjustment");
            queryDef.define(new SellingPlanFixedAmountPriceAdjustmentQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public SellingPlanPriceAdjustmentValueQuery onSellingPlanFixedPriceAdjustment(SellingPlanFixedPriceAdjustmentQueryDefinition queryDef) {
            startInlineFragment("SellingPlanFixedPriceAdjustment");
            queryDef.define(new SellingPlanFixedPriceAdjustmentQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public SellingPlanPriceAdjustmentValueQuery onSellingPlanPercentagePriceAdjustment(SellingPlanPercentagePriceAdjustmentQueryDefinition queryDef) {
            startInlineFragment("SellingPlanPercentagePriceAdjustment");
            queryDef.define(new SellingPlanPercentagePriceAdjustmentQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public interface SellingPlanPriceAdjustmentValue {
        String getGraphQlTypeName();
    }

    public static class UnknownSellingPlanPriceAdjustmentValue extends AbstractResponse<UnknownSellingPlanPriceAdjustmentValue> implements SellingPlanPriceAdjustmentValue {
        public UnknownSellingPlanPriceAdjustmentValue(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public static SellingPlanPriceAdjustmentValue create(JsonObject fields) throws SchemaViolationError {
            String typeName = fields.has("__typename") ? fields.get("__typename").getAsString() : "";
            switch (typeName) {
                case "SellingPlanFixedAmountPriceAdjustment": return new SellingPlanFixedAmountPriceAdjustment(fields);
                case "SellingPlanFixedPriceAdjustment": return new SellingPlanFixedPriceAdjustment(fields);
                case "SellingPlanPercentagePriceAdjustment": return new SellingPlanPercentagePriceAdjustment(fields);
                default: return new UnknownSellingPlanPriceAdjustmentValue(fields);
            }
        }

        public String getGraphQlTypeName() {
            return (String) get("__typename");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface ShopQueryDefinition {
        void define(ShopQuery _queryBuilder);
    }

    public static class ShopQuery extends Query<ShopQuery> {
        ShopQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ShopQuery name() {
            startField("name");
            return this;
        }

        public ShopQuery description() {
            startField("description");
            return this;
        }

        public ShopQuery paymentSettings(PaymentSettingsQueryDefinition queryDef) {
            startField("paymentSettings");
            _queryBuilder.append('{');
            queryDef.define(new PaymentSettingsQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ShopQuery privacyPolicy(ShopPolicyQueryDefinition queryDef) {
            startField("privacyPolicy");
            _queryBuilder.append('{');
            queryDef.define(new ShopPolicyQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ShopQuery refundPolicy(ShopPolicyQueryDefinition queryDef) {
            startField("refundPolicy");
            _queryBuilder.append('{');
            queryDef.define(new ShopPolicyQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ShopQuery shippingPolicy(ShopPolicyQueryDefinition queryDef) {
            startField("shippingPolicy");
            _queryBuilder.append('{');
            queryDef.define(new ShopPolicyQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ShopQuery termsOfService(ShopPolicyQueryDefinition queryDef) {
            startField("termsOfService");
            _queryBuilder.append('{');
            queryDef.define(new ShopPolicyQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public ShopQuery subscriptionPolicy(ShopPolicyWithDefaultQueryDefinition queryDef) {
            startField("subscriptionPolicy");
            _queryBuilder.append('{');
            queryDef.define(new ShopPolicyWithDefaultQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class Shop extends AbstractResponse<Shop> {
        public Shop(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "name": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "description": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "paymentSettings": {
                        responseData.put(key, value.isJsonNull() ? null : new PaymentSettings(jsonAsObject(value, key)));
                        break;
                    }
                    case "privacyPolicy": {
                        responseData.put(key, value.isJsonNull() ? null : new ShopPolicy(jsonAsObject(value, key)));
                        break;
                    }
                    case "refundPolicy": {
                        responseData.put(key, value.isJsonNull() ? null : new ShopPolicy(jsonAsObject(value, key)));
                        break;
                    }
                    case "shippingPolicy": {
                        responseData.put(key, value.isJsonNull() ? null : new ShopPolicy(jsonAsObject(value, key)));
                        break;
                    }
                    case "termsOfService": {
                        responseData.put(key, value.isJsonNull() ? null : new ShopPolicy(jsonAsObject(value, key)));
                        break;
                    }
                    case "subscriptionPolicy": {
                        responseData.put(key, value.isJsonNull() ? null : new ShopPolicyWithDefault(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "Shop";
        }

        public String getName() {
            return (String) get("name");
        }

        public String getDescription() {
            return (String) get("description");
        }

        public PaymentSettings getPaymentSettings() {
            return (PaymentSettings) get("paymentSettings");
        }

        public ShopPolicy getPrivacyPolicy() {
            return (ShopPolicy) get("privacyPolicy");
        }

        public ShopPolicy getRefundPolicy() {
            return (ShopPolicy) get("refundPolicy");
        }

        public ShopPolicy getShippingPolicy() {
            return (ShopPolicy) get("shippingPolicy");
        }

        public ShopPolicy getTermsOfService() {
            return (ShopPolicy) get("termsOfService");
        }

        public ShopPolicyWithDefault getSubscriptionPolicy() {
            return (ShopPolicyWithDefault) get("subscriptionPolicy");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "paymentSettings": return true;
                case "privacyPolicy": return true;
                case "refundPolicy": return true;
                case "shippingPolicy": return true;
                case "termsOfService": return true;
                case "subscriptionPolicy": return true;
                default: return false;
            }
        }
    }


    public interface ShopPolicyQueryDefinition {
        void define(ShopPolicyQuery _queryBuilder);
    }

    public static class ShopPolicyQuery extends Query<ShopPolicyQuery> {
        ShopPolicyQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ShopPolicyQuery id() {
            startField("id");
            return this;
        }

        public ShopPolicyQuery title() {
            startField("title");
            return this;
        }

        public ShopPolicyQuery body() {
            startField("body");
            return this;
        }

        public ShopPolicyQuery handle() {
            startField("handle");
            return this;
        }

        public ShopPolicyQuery url() {
            startField("url");
            return this;
        }
    }


    public static class ShopPolicy extends AbstractResponse<ShopPolicy> {
        public ShopPolicy(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "title": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "body": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "handle": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "url": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "ShopPolicy";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public String getBody() {
            return (String) get("body");
        }

        public String getHandle() {
            return (String) get("handle");
        }

        public String getUrl() {
            return (String) get("url");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public interface ShopPolicyWithDefaultQueryDefinition {
        void define(ShopPolicyWithDefaultQuery _queryBuilder);
    }

    public static class ShopPolicyWithDefaultQuery extends Query<ShopPolicyWithDefaultQuery> {
        ShopPolicyWithDefaultQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public ShopPolicyWithDefaultQuery id() {
            startField("id");
            return this;
        }

        public ShopPolicyWithDefaultQuery title() {
            startField("title");
            return this;
        }

        public ShopPolicyWithDefaultQuery body() {
            startField("body");
            return this;
        }

        public ShopPolicyWithDefaultQuery handle() {
            startField("handle");
            return this;
        }

        public ShopPolicyWithDefaultQuery url() {
            startField("url");
            return this;
        }
    }


    public static class ShopPolicyWithDefault extends AbstractResponse<ShopPolicyWithDefault> {
        public ShopPolicyWithDefault(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "title": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "body": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "handle": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "url": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "ShopPolicyWithDefault";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public String getTitle() {
            return (String) get("title");
        }

        public String getBody() {
            return (String) get("body");
        }

        public String getHandle() {
            return (String) get("handle");
        }

        public String getUrl() {
            return (String) get("url");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public enum UnitSystem {
        IMPERIAL_SYSTEM,
        METRIC_SYSTEM;

        /** The value of a GraphQL name, or null for null or a name this build does not know. */
        public static UnitSystem fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }


    public interface UserErrorQueryDefinition {
        void define(UserErrorQuery _queryBuilder);
    }

    public static class UserErrorQuery extends Query<UserErrorQuery> {
        UserErrorQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public UserErrorQuery field() {
            startField("field");
            return this;
        }

        public UserErrorQuery message() {
            startField("message");
            return this;
        }
    }


    public static class UserError extends AbstractResponse<UserError> {
        public UserError(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "field": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> jsonAsString(element, key)));
                        break;
                    }
                    case "message": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "UserError";
        }

        public List<String> getField() {
            return (List<String>) get("field");
        }

        public String getMessage() {
            return (String) get("message");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public static class VariantOptionFilter implements Serializable {
        private String name;
        private String value;

        public VariantOptionFilter(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public VariantOptionFilter setName(String name) {
            this.name = name;
            return this;
        }

        public String getValue() {
            return value;
        }

        public VariantOptionFilter setValue(String value) {
            this.value = value;
            return this;
        }

        public void appendTo(StringBuilder _queryBuilder) {
            String separator = "";
            _queryBuilder.append('{');
            _queryBuilder.append(separator);
            separator = ",";
            _queryBuilder.append("name:");
            if (name != null) {
                Query.appendQuotedString(_queryBuilder, name.toString());
            } else {
                _queryBuilder.append("null");
            }
            _queryBuilder.append(separator);
            separator = ",";
            _queryBuilder.append("value:");
            if (value != null) {
                Query.appendQuotedString(_queryBuilder, value.toString());
            } else {
                _queryBuilder.append("null");
            }
            _queryBuilder.append('}');
        }
    }


    public interface VideoQueryDefinition {
        void define(VideoQuery _queryBuilder);
    }

    public static class VideoQuery extends Query<VideoQuery> {
        VideoQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
            startField("id");
        }

        public VideoQuery id() {
            startField("id");
            return this;
        }

        public VideoQuery sources(VideoSourceQueryDefinition queryDef) {
            startField("sources");
            _queryBuilder.append('{');
            queryDef.define(new VideoSourceQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }

        public VideoQuery previewImage(ImageQueryDefinition queryDef) {
            startField("previewImage");
            _queryBuilder.append('{');
            queryDef.define(new ImageQuery(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
    }


    public static class Video extends AbstractResponse<Video> implements Node, Media {
        public Video(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "id": {
                        responseData.put(key, value.isJsonNull() ? null : new ID(jsonAsString(value, key)));
                        break;
                    }
                    case "sources": {
                        responseData.put(key, value.isJsonNull() ? null : readList(value, key, (element) -> new VideoSource(jsonAsObject(element, key))));
                        break;
                    }
                    case "previewImage": {
                        responseData.put(key, value.isJsonNull() ? null : new Image(jsonAsObject(value, key)));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "Video";
        }

        public ID getId() {
            return (ID) get("id");
        }

        public List<VideoSource> getSources() {
            return (List<VideoSource>) get("sources");
        }

        public Image getPreviewImage() {
            return (Image) get("previewImage");
        }

        public boolean unwrapsToObject(String key) {
            switch (fieldName(key)) {
                case "sources": return true;
                case "previewImage": return true;
                default: return false;
            }
        }
    }


    public interface VideoSourceQueryDefinition {
        void define(VideoSourceQuery _queryBuilder);
    }

    public static class VideoSourceQuery extends Query<VideoSourceQuery> {
        VideoSourceQuery(StringBuilder _queryBuilder) {
            super(_queryBuilder);
        }

        public VideoSourceQuery url() {
            startField("url");
            return this;
        }

        public VideoSourceQuery format() {
            startField("format");
            return this;
        }
    }


    public static class VideoSource extends AbstractResponse<VideoSource> {
        public VideoSource(JsonObject fields) throws SchemaViolationError {
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                String key = field.getKey();
                JsonElement value = field.getValue();
                switch (fieldName(key)) {
                    case "url": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "format": {
                        responseData.put(key, value.isJsonNull() ? null : jsonAsString(value, key));
                        break;
                    }
                    case "__typename": {
                        responseData.put(key, jsonAsString(value, key));
                        break;
                    }
                    default: {
                        throw new SchemaViolationError(this, key, value);
                    }
                }
            }
        }

        public String getGraphQlTypeName() {
            return "VideoSource";
        }

        public String getUrl() {
            return (String) get("url");
        }

        public String getFormat() {
            return (String) get("format");
        }

        public boolean unwrapsToObject(String key) {
            return false;
        }
    }


    public enum WeightUnit {
        KILOGRAMS,
        GRAMS,
        POUNDS,
        OUNCES;

        /** The value of a GraphQL name, or null for null or a name this build does not know. */
        public static WeightUnit fromGraphQl(String value) {
            if (value == null) {
                return null;
            }
            try {
                return valueOf(value);
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

}
