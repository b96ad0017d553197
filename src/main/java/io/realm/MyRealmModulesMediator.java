/*
 * Routes schema, object-creation, copy, insert and JSON operations for a fixed set of model
 * classes to the static helpers of each class's proxy. Callers may hold only a Class object or an
 * instance, and this is how they reach the right proxy. Every method tests the class against the
 * same twenty-five model classes, in the same order, with an if-else chain and forwards its
 * arguments unchanged. A class outside the chain ends in the exception built by the inherited
 * getMissingProxyClassException. Methods that take an instance instead of a Class first derive the
 * model class from it, using the superclass when the instance is a RealmObjectProxy. The only
 * shared state is the unmodifiable MODEL_CLASSES set, built once in a static block, and the object
 * context that newInstance fills before building a proxy and clears afterwards.
 */
package io.realm;

import android.util.JsonReader;

import com.zenneren.realm.AdsSubscriptionData;
import com.zenneren.realm.Article;
import com.zenneren.realm.AttendanceUser;
import com.zenneren.realm.Business;
import com.zenneren.realm.Category;
import com.zenneren.realm.City;
import com.zenneren.realm.Comment;
import com.zenneren.realm.CreatedUserData;
import com.zenneren.realm.Event;
import com.zenneren.realm.FriendUser;
import com.zenneren.realm.Graph;
import com.zenneren.realm.GraphValue;
import com.zenneren.realm.LoginUser;
import com.zenneren.realm.Media;
import com.zenneren.realm.Medias;
import com.zenneren.realm.News;
import com.zenneren.realm.Notification;
import com.zenneren.realm.Offer;
import com.zenneren.realm.OfferSubscriptionData;
import com.zenneren.realm.Price;
import com.zenneren.realm.Review;
import com.zenneren.realm.SliderData;
import com.zenneren.realm.Spotlight;
import com.zenneren.realm.SpotlightSubscriptionData;
import com.zenneren.realm.TempData;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@RealmModule
class MyRealmModulesMediator extends RealmProxyMediator {

    /**
     * Holds the model classes this mediator handles and is returned as-is by getModelClasses. It
     * is assigned once in the static initializer below and wrapped unmodifiable, so every caller
     * shares one instance and none can add or remove entries. Its members are the same classes
     * that each dispatch chain in this class tests for.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // A plain HashSet is filled first because the unmodifiable wrapper cannot be added to.
        // HashSet keeps no insertion order, so iterating the set from getModelClasses will not
        // follow the order of these add calls or of the dispatch chains.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        // A class added here also needs a branch in every dispatch chain below. If it were in this
        // set but missing from a chain, a call for it would run through that chain to its else
        // branch and throw. Adding the same class twice leaves the set unchanged, because HashSet
        // ignores duplicates.
        modelClasses.add(Review.class);
        modelClasses.add(Business.class);
        modelClasses.add(Notification.class);
        modelClasses.add(AdsSubscriptionData.class);
        modelClasses.add(Article.class);
        modelClasses.add(Spotlight.class);
        modelClasses.add(Price.class);
        modelClasses.add(OfferSubscriptionData.class);
        modelClasses.add(CreatedUserData.class);
        modelClasses.add(Medias.class);
        modelClasses.add(FriendUser.class);
        modelClasses.add(GraphValue.class);
        modelClasses.add(Offer.class);
        modelClasses.add(SliderData.class);
        modelClasses.add(City.class);
        modelClasses.add(Category.class);
        modelClasses.add(Comment.class);
        modelClasses.add(SpotlightSubscriptionData.class);
        modelClasses.add(TempData.class);
        modelClasses.add(Media.class);
        modelClasses.add(Graph.class);
        modelClasses.add(AttendanceUser.class);
        modelClasses.add(LoginUser.class);
        modelClasses.add(News.class);
        modelClasses.add(Event.class);
        // The wrapper is a read-only view over modelClasses. That local set goes out of scope at
        // the end of this block, so no reference remains through which the contents could change
        // later. Any add or remove through MODEL_CLASSES throws UnsupportedOperationException.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Creates the storage table for one model class by calling the static initTable of its proxy
     * with the given SharedRealm, and returns that Table unchanged. The mediator keeps no table of
     * its own, so each call goes to the proxy again.
     */
    @Override
    public Table createTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm) {
        // The inherited checkClass runs before any comparison. Whatever it rejects therefore never
        // reaches a proxy's initTable.
        checkClass(clazz);

        // Class.equals is identity on Class objects, so only the exact model class matches. A
        // proxy class, or a subclass of Review, fails this test and moves on down the chain.
        // Review is found after one comparison.
        if (clazz.equals(Review.class)) {
            // initTable receives the SharedRealm directly. Whatever it returns, or any exception
            // it throws, passes through this method unchanged.
            return io.realm.ReviewRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Business.class)) {
            return io.realm.BusinessRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Notification.class)) {
            return io.realm.NotificationRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(AdsSubscriptionData.class)) {
            return io.realm.AdsSubscriptionDataRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Article.class)) {
            return io.realm.ArticleRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Spotlight.class)) {
            return io.realm.SpotlightRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Price.class)) {
            return io.realm.PriceRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(OfferSubscriptionData.class)) {
            return io.realm.OfferSubscriptionDataRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(CreatedUserData.class)) {
            return io.realm.CreatedUserDataRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Medias.class)) {
            return io.realm.MediasRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(FriendUser.class)) {
            return io.realm.FriendUserRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(GraphValue.class)) {
            return io.realm.GraphValueRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Offer.class)) {
            return io.realm.OfferRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(SliderData.class)) {
            return io.realm.SliderDataRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(City.class)) {
            return io.realm.CityRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Category.class)) {
            return io.realm.CategoryRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Comment.class)) {
            return io.realm.CommentRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(SpotlightSubscriptionData.class)) {
            return io.realm.SpotlightSubscriptionDataRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(TempData.class)) {
            return io.realm.TempDataRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Media.class)) {
            return io.realm.MediaRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Graph.class)) {
            return io.realm.GraphRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(AttendanceUser.class)) {
            return io.realm.AttendanceUserRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(LoginUser.class)) {
            return io.realm.LoginUserRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(News.class)) {
            return io.realm.NewsRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Event.class)) {
            // Event is tested last, so a call for Event makes twenty-five equals comparisons
            // before initTable runs. A class in no branch makes the same twenty-five comparisons
            // and then reaches the else branch.
            return io.realm.EventRealmProxy.initTable(sharedRealm);
        } else {
            // Reached for any class not listed in the chain. The exception object comes from the
            // inherited getMissingProxyClassException and is thrown here, so this method never
            // returns null for an unknown class.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the RealmObjectSchema that the matching proxy builds into realmSchema. This mediator
     * adds nothing to the schema; it only chooses whose createRealmObjectSchema to call.
     */
    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema realmSchema) {
        // Runs before dispatch, as in createTable, so both schema-side entry points apply the same
        // inherited check before any proxy code.
        checkClass(clazz);

        // The branch order matches createTable and the MODEL_CLASSES add order. Order does not
        // change any result, because each class matches exactly one branch; it only sets how many
        // comparisons come before a match.
        if (clazz.equals(Review.class)) {
            // realmSchema is passed by reference. Any object schema the proxy adds to it remains
            // in the caller's RealmSchema after this method returns.
            return io.realm.ReviewRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Business.class)) {
            return io.realm.BusinessRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Notification.class)) {
            return io.realm.NotificationRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(AdsSubscriptionData.class)) {
            return io.realm.AdsSubscriptionDataRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Article.class)) {
            return io.realm.ArticleRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Spotlight.class)) {
            return io.realm.SpotlightRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Price.class)) {
            return io.realm.PriceRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(OfferSubscriptionData.class)) {
            return io.realm.OfferSubscriptionDataRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(CreatedUserData.class)) {
            return io.realm.CreatedUserDataRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Medias.class)) {
            return io.realm.MediasRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(FriendUser.class)) {
            return io.realm.FriendUserRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(GraphValue.class)) {
            return io.realm.GraphValueRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Offer.class)) {
            return io.realm.OfferRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(SliderData.class)) {
            return io.realm.SliderDataRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(City.class)) {
            return io.realm.CityRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Category.class)) {
            return io.realm.CategoryRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Comment.class)) {
            return io.realm.CommentRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(SpotlightSubscriptionData.class)) {
            return io.realm.SpotlightSubscriptionDataRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(TempData.class)) {
            return io.realm.TempDataRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Media.class)) {
            return io.realm.MediaRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Graph.class)) {
            return io.realm.GraphRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(AttendanceUser.class)) {
            return io.realm.AttendanceUserRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(LoginUser.class)) {
            return io.realm.LoginUserRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(News.class)) {
            return io.realm.NewsRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Event.class)) {
            return io.realm.EventRealmProxy.createRealmObjectSchema(realmSchema);
        } else {
            // Reached only for a class outside the chain, after all twenty-five comparisons have
            // failed.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Checks an existing table against one model class by delegating to its proxy's validateTable.
     * allowExtraColumns is passed through unchanged, and the ColumnInfo the proxy produces is
     * returned. Any exception the proxy raises propagates to the caller, since nothing here
     * catches it.
     */
    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        // The inherited check comes before the chain, matching the other Class-based entry points.
        checkClass(clazz);

        if (clazz.equals(Review.class)) {
            // The same sharedRealm and flag reach whichever proxy matches. The mediator never
            // reads allowExtraColumns itself, so its effect is decided entirely in the proxy.
            return io.realm.ReviewRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Business.class)) {
            return io.realm.BusinessRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Notification.class)) {
            return io.realm.NotificationRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(AdsSubscriptionData.class)) {
            return io.realm.AdsSubscriptionDataRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Article.class)) {
            return io.realm.ArticleRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Spotlight.class)) {
            return io.realm.SpotlightRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Price.class)) {
            return io.realm.PriceRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(OfferSubscriptionData.class)) {
            return io.realm.OfferSubscriptionDataRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(CreatedUserData.class)) {
            return io.realm.CreatedUserDataRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Medias.class)) {
            return io.realm.MediasRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(FriendUser.class)) {
            return io.realm.FriendUserRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(GraphValue.class)) {
            return io.realm.GraphValueRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Offer.class)) {
            return io.realm.OfferRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(SliderData.class)) {
            return io.realm.SliderDataRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(City.class)) {
            return io.realm.CityRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Category.class)) {
            return io.realm.CategoryRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Comment.class)) {
            return io.realm.CommentRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(SpotlightSubscriptionData.class)) {
            return io.realm.SpotlightSubscriptionDataRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(TempData.class)) {
            return io.realm.TempDataRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Media.class)) {
            return io.realm.MediaRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Graph.class)) {
            return io.realm.GraphRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(AttendanceUser.class)) {
            return io.realm.AttendanceUserRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(LoginUser.class)) {
            return io.realm.LoginUserRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(News.class)) {
            return io.realm.NewsRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Event.class)) {
            return io.realm.EventRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else {
            // Thrown for an unknown class before any table is looked at by this method.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the field-name list kept by the proxy of the given class. The proxy's getFieldNames
     * takes no arguments, so the result depends only on which class was passed, never on a realm.
     */
    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        // Called before the chain, as in every method here that takes a Class argument.
        checkClass(clazz);

        if (clazz.equals(Review.class)) {
            // The list is returned exactly as the proxy gives it. This method neither copies nor
            // wraps it.
            return io.realm.ReviewRealmProxy.getFieldNames();
        } else if (clazz.equals(Business.class)) {
            return io.realm.BusinessRealmProxy.getFieldNames();
        } else if (clazz.equals(Notification.class)) {
            return io.realm.NotificationRealmProxy.getFieldNames();
        } else if (clazz.equals(AdsSubscriptionData.class)) {
            return io.realm.AdsSubscriptionDataRealmProxy.getFieldNames();
        } else if (clazz.equals(Article.class)) {
            return io.realm.ArticleRealmProxy.getFieldNames();
        } else if (clazz.equals(Spotlight.class)) {
            return io.realm.SpotlightRealmProxy.getFieldNames();
        } else if (clazz.equals(Price.class)) {
            return io.realm.PriceRealmProxy.getFieldNames();
        } else if (clazz.equals(OfferSubscriptionData.class)) {
            return io.realm.OfferSubscriptionDataRealmProxy.getFieldNames();
        } else if (clazz.equals(CreatedUserData.class)) {
            return io.realm.CreatedUserDataRealmProxy.getFieldNames();
        } else if (clazz.equals(Medias.class)) {
            return io.realm.MediasRealmProxy.getFieldNames();
        } else if (clazz.equals(FriendUser.class)) {
            return io.realm.FriendUserRealmProxy.getFieldNames();
        } else if (clazz.equals(GraphValue.class)) {
            return io.realm.GraphValueRealmProxy.getFieldNames();
        } else if (clazz.equals(Offer.class)) {
            return io.realm.OfferRealmProxy.getFieldNames();
        } else if (clazz.equals(SliderData.class)) {
            return io.realm.SliderDataRealmProxy.getFieldNames();
        } else if (clazz.equals(City.class)) {
            return io.realm.CityRealmProxy.getFieldNames();
        } else if (clazz.equals(Category.class)) {
            return io.realm.CategoryRealmProxy.getFieldNames();
        } else if (clazz.equals(Comment.class)) {
            return io.realm.CommentRealmProxy.getFieldNames();
        } else if (clazz.equals(SpotlightSubscriptionData.class)) {
            return io.realm.SpotlightSubscriptionDataRealmProxy.getFieldNames();
        } else if (clazz.equals(TempData.class)) {
            return io.realm.TempDataRealmProxy.getFieldNames();
        } else if (clazz.equals(Media.class)) {
            return io.realm.MediaRealmProxy.getFieldNames();
        } else if (clazz.equals(Graph.class)) {
            return io.realm.GraphRealmProxy.getFieldNames();
        } else if (clazz.equals(AttendanceUser.class)) {
            return io.realm.AttendanceUserRealmProxy.getFieldNames();
        } else if (clazz.equals(LoginUser.class)) {
            return io.realm.LoginUserRealmProxy.getFieldNames();
        } else if (clazz.equals(News.class)) {
            return io.realm.NewsRealmProxy.getFieldNames();
        } else if (clazz.equals(Event.class)) {
            return io.realm.EventRealmProxy.getFieldNames();
        } else {
            // An unknown class throws instead of returning an empty list, so callers never get a
            // list for a class this mediator does not handle.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the table name the proxy reports for the class. The method takes no realm argument,
     * so the name depends only on the class passed.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        // The inherited check runs before the chain, as in getFieldNames.
        checkClass(clazz);

        if (clazz.equals(Review.class)) {
            // The String comes straight from the proxy; no prefix or change is added here.
            return io.realm.ReviewRealmProxy.getTableName();
        } else if (clazz.equals(Business.class)) {
            return io.realm.BusinessRealmProxy.getTableName();
        } else if (clazz.equals(Notification.class)) {
            return io.realm.NotificationRealmProxy.getTableName();
        } else if (clazz.equals(AdsSubscriptionData.class)) {
            return io.realm.AdsSubscriptionDataRealmProxy.getTableName();
        } else if (clazz.equals(Article.class)) {
            return io.realm.ArticleRealmProxy.getTableName();
        } else if (clazz.equals(Spotlight.class)) {
            return io.realm.SpotlightRealmProxy.getTableName();
        } else if (clazz.equals(Price.class)) {
            return io.realm.PriceRealmProxy.getTableName();
        } else if (clazz.equals(OfferSubscriptionData.class)) {
            return io.realm.OfferSubscriptionDataRealmProxy.getTableName();
        } else if (clazz.equals(CreatedUserData.class)) {
            return io.realm.CreatedUserDataRealmProxy.getTableName();
        } else if (clazz.equals(Medias.class)) {
            return io.realm.MediasRealmProxy.getTableName();
        } else if (clazz.equals(FriendUser.class)) {
            return io.realm.FriendUserRealmProxy.getTableName();
        } else if (clazz.equals(GraphValue.class)) {
            return io.realm.GraphValueRealmProxy.getTableName();
        } else if (clazz.equals(Offer.class)) {
            return io.realm.OfferRealmProxy.getTableName();
        } else if (clazz.equals(SliderData.class)) {
            return io.realm.SliderDataRealmProxy.getTableName();
        } else if (clazz.equals(City.class)) {
            return io.realm.CityRealmProxy.getTableName();
        } else if (clazz.equals(Category.class)) {
            return io.realm.CategoryRealmProxy.getTableName();
        } else if (clazz.equals(Comment.class)) {
            return io.realm.CommentRealmProxy.getTableName();
        } else if (clazz.equals(SpotlightSubscriptionData.class)) {
            return io.realm.SpotlightSubscriptionDataRealmProxy.getTableName();
        } else if (clazz.equals(TempData.class)) {
            return io.realm.TempDataRealmProxy.getTableName();
        } else if (clazz.equals(Media.class)) {
            return io.realm.MediaRealmProxy.getTableName();
        } else if (clazz.equals(Graph.class)) {
            return io.realm.GraphRealmProxy.getTableName();
        } else if (clazz.equals(AttendanceUser.class)) {
            return io.realm.AttendanceUserRealmProxy.getTableName();
        } else if (clazz.equals(LoginUser.class)) {
            return io.realm.LoginUserRealmProxy.getTableName();
        } else if (clazz.equals(News.class)) {
            return io.realm.NewsRealmProxy.getTableName();
        } else if (clazz.equals(Event.class)) {
            return io.realm.EventRealmProxy.getTableName();
        } else {
            // An unknown class throws rather than producing a name.
            throw getMissingProxyClassException(clazz);
        }
    }

    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context is fetched before the try. The finally block therefore clears the very
        // object that set fills below.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // Everything from set onward sits inside the try. A failure in set, in checkClass or in a
        // proxy constructor therefore still reaches the clear in the finally block.
        try {
            // baseRealm arrives typed as Object and is cast to BaseRealm here. A value of another
            // type throws ClassCastException inside the try, and clear still runs. The context is
            // filled before checkClass, so even a rejected class leads to clear being called.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // Runs after the context is filled. Whatever checkClass throws still passes through
            // the finally block.
            checkClass(clazz);

            // Each branch constructs one new proxy per call; no instance is cached or reused
            // between calls.
            if (clazz.equals(Review.class)) {
                // The proxy is created only after set has run, so its constructor runs while this
                // call's row and column info are in the context. clazz.cast then checks at run
                // time that the proxy is an instance of the requested model class before it is
                // returned as E.
                return clazz.cast(new io.realm.ReviewRealmProxy());
            } else if (clazz.equals(Business.class)) {
                return clazz.cast(new io.realm.BusinessRealmProxy());
            } else if (clazz.equals(Notification.class)) {
                return clazz.cast(new io.realm.NotificationRealmProxy());
            } else if (clazz.equals(AdsSubscriptionData.class)) {
                return clazz.cast(new io.realm.AdsSubscriptionDataRealmProxy());
            } else if (clazz.equals(Article.class)) {
                return clazz.cast(new io.realm.ArticleRealmProxy());
            } else if (clazz.equals(Spotlight.class)) {
                return clazz.cast(new io.realm.SpotlightRealmProxy());
            } else if (clazz.equals(Price.class)) {
                return clazz.cast(new io.realm.PriceRealmProxy());
            } else if (clazz.equals(OfferSubscriptionData.class)) {
                return clazz.cast(new io.realm.OfferSubscriptionDataRealmProxy());
            } else if (clazz.equals(CreatedUserData.class)) {
                return clazz.cast(new io.realm.CreatedUserDataRealmProxy());
            } else if (clazz.equals(Medias.class)) {
                return clazz.cast(new io.realm.MediasRealmProxy());
            } else if (clazz.equals(FriendUser.class)) {
                return clazz.cast(new io.realm.FriendUserRealmProxy());
            } else if (clazz.equals(GraphValue.class)) {
                return clazz.cast(new io.realm.GraphValueRealmProxy());
            } else if (clazz.equals(Offer.class)) {
                return clazz.cast(new io.realm.OfferRealmProxy());
            } else if (clazz.equals(SliderData.class)) {
                return clazz.cast(new io.realm.SliderDataRealmProxy());
            } else if (clazz.equals(City.class)) {
                return clazz.cast(new io.realm.CityRealmProxy());
            } else if (clazz.equals(Category.class)) {
                return clazz.cast(new io.realm.CategoryRealmProxy());
            } else if (clazz.equals(Comment.class)) {
                return clazz.cast(new io.realm.CommentRealmProxy());
            } else if (clazz.equals(SpotlightSubscriptionData.class)) {
                return clazz.cast(new io.realm.SpotlightSubscriptionDataRealmProxy());
            } else if (clazz.equals(TempData.class)) {
                return clazz.cast(new io.realm.TempDataRealmProxy());
            } else if (clazz.equals(Media.class)) {
                return clazz.cast(new io.realm.MediaRealmProxy());
            } else if (clazz.equals(Graph.class)) {
                return clazz.cast(new io.realm.GraphRealmProxy());
            } else if (clazz.equals(AttendanceUser.class)) {
                return clazz.cast(new io.realm.AttendanceUserRealmProxy());
            } else if (clazz.equals(LoginUser.class)) {
                return clazz.cast(new io.realm.LoginUserRealmProxy());
            } else if (clazz.equals(News.class)) {
                return clazz.cast(new io.realm.NewsRealmProxy());
            } else if (clazz.equals(Event.class)) {
                // Event again comes last, so building an Event proxy first makes twenty-five
                // comparisons while the context stays filled.
                return clazz.cast(new io.realm.EventRealmProxy());
            } else {
                // An unknown class throws here while the context is still filled; the finally
                // block empties it before the exception leaves this method.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally stops one call's row, column info and excluded fields from
            // staying in the context after the method ends, whether it returned a proxy or threw.
            // The next newInstance call on the same context starts again from its own set call.
            objectContext.clear();
        }
    }

    /**
     * Returns the shared unmodifiable set with no copy. Callers get the same instance every time,
     * and any attempt to change it throws UnsupportedOperationException.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies obj into realm, or updates a matching stored object when update is true, by handing
     * obj, the flag and the cache to the proxy of obj's model class. It returns whatever that
     * proxy returns. The class is derived from the instance, not passed in, and checkClass is not
     * called. A null obj fails with NullPointerException at obj.getClass(), because instanceof is
     * false for null and the second arm of the conditional runs.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (obj instanceof RealmObjectProxy) ? (Class<E>) obj.getClass().getSuperclass() : (Class<E>) obj.getClass();

        // The chain compares the derived model class. A RealmObjectProxy whose direct superclass
        // is Review and a plain Review instance both land in this first branch, because the
        // conditional above turned both into Review.class.
        if (clazz.equals(Review.class)) {
                // The downcast to Review matches the model-typed parameter of the proxy's static
                // copyOrUpdate. The cache map is passed by reference, so whatever the proxy puts
                // into it stays in the caller's map after return.
                return clazz.cast(io.realm.ReviewRealmProxy.copyOrUpdate(realm, (Review) obj, update, cache));
            } else if (clazz.equals(Business.class)) {
                // Each later branch repeats the same pattern: downcast, forward update and cache
                // unchanged, then cast the result back to E.
                return clazz.cast(io.realm.BusinessRealmProxy.copyOrUpdate(realm, (Business) obj, update, cache));
            } else if (clazz.equals(Notification.class)) {
                return clazz.cast(io.realm.NotificationRealmProxy.copyOrUpdate(realm, (Notification) obj, update, cache));
            } else if (clazz.equals(AdsSubscriptionData.class)) {
                return clazz.cast(io.realm.AdsSubscriptionDataRealmProxy.copyOrUpdate(realm, (AdsSubscriptionData) obj, update, cache));
            } else if (clazz.equals(Article.class)) {
                return clazz.cast(io.realm.ArticleRealmProxy.copyOrUpdate(realm, (Article) obj, update, cache));
            } else if (clazz.equals(Spotlight.class)) {
                return clazz.cast(io.realm.SpotlightRealmProxy.copyOrUpdate(realm, (Spotlight) obj, update, cache));
            } else if (clazz.equals(Price.class)) {
                return clazz.cast(io.realm.PriceRealmProxy.copyOrUpdate(realm, (Price) obj, update, cache));
            } else if (clazz.equals(OfferSubscriptionData.class)) {
                return clazz.cast(io.realm.OfferSubscriptionDataRealmProxy.copyOrUpdate(realm, (OfferSubscriptionData) obj, update, cache));
            } else if (clazz.equals(CreatedUserData.class)) {
                return clazz.cast(io.realm.CreatedUserDataRealmProxy.copyOrUpdate(realm, (CreatedUserData) obj, update, cache));
            } else if (clazz.equals(Medias.class)) {
                return clazz.cast(io.realm.MediasRealmProxy.copyOrUpdate(realm, (Medias) obj, update, cache));
            } else if (clazz.equals(FriendUser.class)) {
                return clazz.cast(io.realm.FriendUserRealmProxy.copyOrUpdate(realm, (FriendUser) obj, update, cache));
            } else if (clazz.equals(GraphValue.class)) {
                return clazz.cast(io.realm.GraphValueRealmProxy.copyOrUpdate(realm, (GraphValue) obj, update, cache));
            } else if (clazz.equals(Offer.class)) {
                return clazz.cast(io.realm.OfferRealmProxy.copyOrUpdate(realm, (Offer) obj, update, cache));
            } else if (clazz.equals(SliderData.class)) {
                return clazz.cast(io.realm.SliderDataRealmProxy.copyOrUpdate(realm, (SliderData) obj, update, cache));
            } else if (clazz.equals(City.class)) {
                return clazz.cast(io.realm.CityRealmProxy.copyOrUpdate(realm, (City) obj, update, cache));
            } else if (clazz.equals(Category.class)) {
                return clazz.cast(io.realm.CategoryRealmProxy.copyOrUpdate(realm, (Category) obj, update, cache));
            } else if (clazz.equals(Comment.class)) {
                return clazz.cast(io.realm.CommentRealmProxy.copyOrUpdate(realm, (Comment) obj, update, cache));
            } else if (clazz.equals(SpotlightSubscriptionData.class)) {
                return clazz.cast(io.realm.SpotlightSubscriptionDataRealmProxy.copyOrUpdate(realm, (SpotlightSubscriptionData) obj, update, cache));
            } else if (clazz.equals(TempData.class)) {
                return clazz.cast(io.realm.TempDataRealmProxy.copyOrUpdate(realm, (TempData) obj, update, cache));
            } else if (clazz.equals(Media.class)) {
                return clazz.cast(io.realm.MediaRealmProxy.copyOrUpdate(realm, (Media) obj, update, cache));
            } else if (clazz.equals(Graph.class)) {
                return clazz.cast(io.realm.GraphRealmProxy.copyOrUpdate(realm, (Graph) obj, update, cache));
            } else if (clazz.equals(AttendanceUser.class)) {
                return clazz.cast(io.realm.AttendanceUserRealmProxy.copyOrUpdate(realm, (AttendanceUser) obj, update, cache));
            } else if (clazz.equals(LoginUser.class)) {
                return clazz.cast(io.realm.LoginUserRealmProxy.copyOrUpdate(realm, (LoginUser) obj, update, cache));
            } else if (clazz.equals(News.class)) {
                return clazz.cast(io.realm.NewsRealmProxy.copyOrUpdate(realm, (News) obj, update, cache));
            } else if (clazz.equals(Event.class)) {
                return clazz.cast(io.realm.EventRealmProxy.copyOrUpdate(realm, (Event) obj, update, cache));
            } else {
                // A derived class outside the chain ends here. That includes an instance whose
                // type is not one of the listed model classes, and a proxy whose superclass is not
                // one of them.
                throw getMissingProxyClassException(clazz);
            }
    }

    /**
     * Inserts one object through the matching proxy's insert, passing along the cache map supplied
     * by the caller. Nothing is returned, so the effects reach the caller only through realm and
     * cache. The model class is derived from the instance just as in copyOrUpdate, with no
     * checkClass call.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<RealmModel>) object.getClass().getSuperclass() : (Class<RealmModel>) object.getClass();

        // Every branch calls the proxy's insert and never insertOrUpdate; the update variant is
        // routed separately by the insertOrUpdate methods below.
        if (clazz.equals(Review.class)) {
                // The cast to Review is always possible here, because the derived class is either
                // the runtime class itself or its direct superclass.
                io.realm.ReviewRealmProxy.insert(realm, (Review) object, cache);
            } else if (clazz.equals(Business.class)) {
                io.realm.BusinessRealmProxy.insert(realm, (Business) object, cache);
            } else if (clazz.equals(Notification.class)) {
                io.realm.NotificationRealmProxy.insert(realm, (Notification) object, cache);
            } else if (clazz.equals(AdsSubscriptionData.class)) {
                io.realm.AdsSubscriptionDataRealmProxy.insert(realm, (AdsSubscriptionData) object, cache);
            } else if (clazz.equals(Article.class)) {
                io.realm.ArticleRealmProxy.insert(realm, (Article) object, cache);
            } else if (clazz.equals(Spotlight.class)) {
                io.realm.SpotlightRealmProxy.insert(realm, (Spotlight) object, cache);
            } else if (clazz.equals(Price.class)) {
                io.realm.PriceRealmProxy.insert(realm, (Price) object, cache);
            } else if (clazz.equals(OfferSubscriptionData.class)) {
                io.realm.OfferSubscriptionDataRealmProxy.insert(realm, (OfferSubscriptionData) object, cache);
            } else if (clazz.equals(CreatedUserData.class)) {
                io.realm.CreatedUserDataRealmProxy.insert(realm, (CreatedUserData) object, cache);
            } else if (clazz.equals(Medias.class)) {
                io.realm.MediasRealmProxy.insert(realm, (Medias) object, cache);
            } else if (clazz.equals(FriendUser.class)) {
                io.realm.FriendUserRealmProxy.insert(realm, (FriendUser) object, cache);
            } else if (clazz.equals(GraphValue.class)) {
                io.realm.GraphValueRealmProxy.insert(realm, (GraphValue) object, cache);
            } else if (clazz.equals(Offer.class)) {
                io.realm.OfferRealmProxy.insert(realm, (Offer) object, cache);
            } else if (clazz.equals(SliderData.class)) {
                io.realm.SliderDataRealmProxy.insert(realm, (SliderData) object, cache);
            } else if (clazz.equals(City.class)) {
                io.realm.CityRealmProxy.insert(realm, (City) object, cache);
            } else if (clazz.equals(Category.class)) {
                io.realm.CategoryRealmProxy.insert(realm, (Category) object, cache);
            } else if (clazz.equals(Comment.class)) {
                io.realm.CommentRealmProxy.insert(realm, (Comment) object, cache);
            } else if (clazz.equals(SpotlightSubscriptionData.class)) {
                io.realm.SpotlightSubscriptionDataRealmProxy.insert(realm, (SpotlightSubscriptionData) object, cache);
            } else if (clazz.equals(TempData.class)) {
                io.realm.TempDataRealmProxy.insert(realm, (TempData) object, cache);
            } else if (clazz.equals(Media.class)) {
                io.realm.MediaRealmProxy.insert(realm, (Media) object, cache);
            } else if (clazz.equals(Graph.class)) {
                io.realm.GraphRealmProxy.insert(realm, (Graph) object, cache);
            } else if (clazz.equals(AttendanceUser.class)) {
                io.realm.AttendanceUserRealmProxy.insert(realm, (AttendanceUser) object, cache);
            } else if (clazz.equals(LoginUser.class)) {
                io.realm.LoginUserRealmProxy.insert(realm, (LoginUser) object, cache);
            } else if (clazz.equals(News.class)) {
                io.realm.NewsRealmProxy.insert(realm, (News) object, cache);
            } else if (clazz.equals(Event.class)) {
                io.realm.EventRealmProxy.insert(realm, (Event) object, cache);
            } else {
                // Thrown for any object whose derived class matches no branch, before this method
                // has asked any proxy to write anything.
                throw getMissingProxyClassException(clazz);
            }
    }

    /**
     * Inserts every element of objects by choosing the proxy once, from the first element, and
     * then letting that proxy's iterator-based insert consume the rest. One cache map is created
     * for the whole call and shared by both steps. An empty collection makes hasNext false at
     * once, so the method returns without calling any proxy.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // One iterator serves both steps. The element read by next() below is consumed, so the
        // iterator handed on later starts at the second element.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // The map's initial capacity is the element count, for example 3 for a list of three
        // objects. It is created even for an empty collection, where it is then simply dropped
        // unused.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // For an empty collection nothing below runs, and the null initial value of object is
        // never used for dispatch.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<RealmModel>) object.getClass().getSuperclass() : (Class<RealmModel>) object.getClass();


            // Only the first element's class is compared; this method never inspects the classes
            // of later elements, which all go to the same proxy. For a list of three Offer
            // objects, the first goes to OfferRealmProxy.insert with the object and the other two
            // to OfferRealmProxy.insert with the iterator.
            if (clazz.equals(Review.class)) {
                // The first element goes through the single-object overload with the shared cache.
                // Anything that call records in the cache is therefore visible when the iterator
                // overload handles the remaining elements.
                io.realm.ReviewRealmProxy.insert(realm, (Review) object, cache);
            } else if (clazz.equals(Business.class)) {
                io.realm.BusinessRealmProxy.insert(realm, (Business) object, cache);
            } else if (clazz.equals(Notification.class)) {
                io.realm.NotificationRealmProxy.insert(realm, (Notification) object, cache);
            } else if (clazz.equals(AdsSubscriptionData.class)) {
                io.realm.AdsSubscriptionDataRealmProxy.insert(realm, (AdsSubscriptionData) object, cache);
            } else if (clazz.equals(Article.class)) {
                io.realm.ArticleRealmProxy.insert(realm, (Article) object, cache);
            } else if (clazz.equals(Spotlight.class)) {
                io.realm.SpotlightRealmProxy.insert(realm, (Spotlight) object, cache);
            } else if (clazz.equals(Price.class)) {
                io.realm.PriceRealmProxy.insert(realm, (Price) object, cache);
            } else if (clazz.equals(OfferSubscriptionData.class)) {
                io.realm.OfferSubscriptionDataRealmProxy.insert(realm, (OfferSubscriptionData) object, cache);
            } else if (clazz.equals(CreatedUserData.class)) {
                io.realm.CreatedUserDataRealmProxy.insert(realm, (CreatedUserData) object, cache);
            } else if (clazz.equals(Medias.class)) {
                io.realm.MediasRealmProxy.insert(realm, (Medias) object, cache);
            } else if (clazz.equals(FriendUser.class)) {
                io.realm.FriendUserRealmProxy.insert(realm, (FriendUser) object, cache);
            } else if (clazz.equals(GraphValue.class)) {
                io.realm.GraphValueRealmProxy.insert(realm, (GraphValue) object, cache);
            } else if (clazz.equals(Offer.class)) {
                io.realm.OfferRealmProxy.insert(realm, (Offer) object, cache);
            } else if (clazz.equals(SliderData.class)) {
                io.realm.SliderDataRealmProxy.insert(realm, (SliderData) object, cache);
            } else if (clazz.equals(City.class)) {
                io.realm.CityRealmProxy.insert(realm, (City) object, cache);
            } else if (clazz.equals(Category.class)) {
                io.realm.CategoryRealmProxy.insert(realm, (Category) object, cache);
            } else if (clazz.equals(Comment.class)) {
                io.realm.CommentRealmProxy.insert(realm, (Comment) object, cache);
            } else if (clazz.equals(SpotlightSubscriptionData.class)) {
                io.realm.SpotlightSubscriptionDataRealmProxy.insert(realm, (SpotlightSubscriptionData) object, cache);
            } else if (clazz.equals(TempData.class)) {
                io.realm.TempDataRealmProxy.insert(realm, (TempData) object, cache);
            } else if (clazz.equals(Media.class)) {
                io.realm.MediaRealmProxy.insert(realm, (Media) object, cache);
            } else if (clazz.equals(Graph.class)) {
                io.realm.GraphRealmProxy.insert(realm, (Graph) object, cache);
            } else if (clazz.equals(AttendanceUser.class)) {
                io.realm.AttendanceUserRealmProxy.insert(realm, (AttendanceUser) object, cache);
            } else if (clazz.equals(LoginUser.class)) {
                io.realm.LoginUserRealmProxy.insert(realm, (LoginUser) object, cache);
            } else if (clazz.equals(News.class)) {
                io.realm.NewsRealmProxy.insert(realm, (News) object, cache);
            } else if (clazz.equals(Event.class)) {
                io.realm.EventRealmProxy.insert(realm, (Event) object, cache);
            } else {
                // If the first element's class is unknown, this throws before the iterator step,
                // so no element after the first is handled.
                throw getMissingProxyClassException(clazz);
            }
            // For a one-element collection the iterator is already exhausted here and the second
            // chain is skipped. Only the single-object insert above will have run.
            if (iterator.hasNext()) {
                // This second chain repeats the comparisons on the clazz already found, to pick
                // the proxy whose iterator overload drains the remaining elements with the same
                // cache.
                if (clazz.equals(Review.class)) {
                    // The proxy gets the iterator, already past the first element, instead of the
                    // collection. The element inserted above is therefore not handed to it again.
                    io.realm.ReviewRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Business.class)) {
                    io.realm.BusinessRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Notification.class)) {
                    io.realm.NotificationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(AdsSubscriptionData.class)) {
                    io.realm.AdsSubscriptionDataRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Article.class)) {
                    io.realm.ArticleRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Spotlight.class)) {
                    io.realm.SpotlightRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Price.class)) {
                    io.realm.PriceRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(OfferSubscriptionData.class)) {
                    io.realm.OfferSubscriptionDataRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(CreatedUserData.class)) {
                    io.realm.CreatedUserDataRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Medias.class)) {
                    io.realm.MediasRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(FriendUser.class)) {
                    io.realm.FriendUserRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(GraphValue.class)) {
                    io.realm.GraphValueRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Offer.class)) {
                    io.realm.OfferRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(SliderData.class)) {
                    io.realm.SliderDataRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(City.class)) {
                    io.realm.CityRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Category.class)) {
                    io.realm.CategoryRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Comment.class)) {
                    io.realm.CommentRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(SpotlightSubscriptionData.class)) {
                    io.realm.SpotlightSubscriptionDataRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TempData.class)) {
                    io.realm.TempDataRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Media.class)) {
                    io.realm.MediaRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Graph.class)) {
                    io.realm.GraphRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(AttendanceUser.class)) {
                    io.realm.AttendanceUserRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(LoginUser.class)) {
                    io.realm.LoginUserRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(News.class)) {
                    io.realm.NewsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Event.class)) {
                    io.realm.EventRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Routes like the single-object insert, but each branch calls the proxy's insertOrUpdate with
     * obj and the caller's cache. The class is derived from obj, checkClass is not called, and a
     * null obj fails at obj.getClass().
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (obj instanceof RealmObjectProxy) ? (Class<RealmModel>) obj.getClass().getSuperclass() : (Class<RealmModel>) obj.getClass();

        // Branch order and membership match insert, so any class this mediator can insert can also
        // be routed here.
        if (clazz.equals(Review.class)) {
                // The cache the caller passed goes straight to the proxy, so entries the proxy
                // adds remain available to later calls that reuse the same map.
                io.realm.ReviewRealmProxy.insertOrUpdate(realm, (Review) obj, cache);
            } else if (clazz.equals(Business.class)) {
                io.realm.BusinessRealmProxy.insertOrUpdate(realm, (Business) obj, cache);
            } else if (clazz.equals(Notification.class)) {
                io.realm.NotificationRealmProxy.insertOrUpdate(realm, (Notification) obj, cache);
            } else if (clazz.equals(AdsSubscriptionData.class)) {
                io.realm.AdsSubscriptionDataRealmProxy.insertOrUpdate(realm, (AdsSubscriptionData) obj, cache);
            } else if (clazz.equals(Article.class)) {
                io.realm.ArticleRealmProxy.insertOrUpdate(realm, (Article) obj, cache);
            } else if (clazz.equals(Spotlight.class)) {
                io.realm.SpotlightRealmProxy.insertOrUpdate(realm, (Spotlight) obj, cache);
            } else if (clazz.equals(Price.class)) {
                io.realm.PriceRealmProxy.insertOrUpdate(realm, (Price) obj, cache);
            } else if (clazz.equals(OfferSubscriptionData.class)) {
                io.realm.OfferSubscriptionDataRealmProxy.insertOrUpdate(realm, (OfferSubscriptionData) obj, cache);
            } else if (clazz.equals(CreatedUserData.class)) {
                io.realm.CreatedUserDataRealmProxy.insertOrUpdate(realm, (CreatedUserData) obj, cache);
            } else if (clazz.equals(Medias.class)) {
                io.realm.MediasRealmProxy.insertOrUpdate(realm, (Medias) obj, cache);
            } else if (clazz.equals(FriendUser.class)) {
                io.realm.FriendUserRealmProxy.insertOrUpdate(realm, (FriendUser) obj, cache);
            } else if (clazz.equals(GraphValue.class)) {
                io.realm.GraphValueRealmProxy.insertOrUpdate(realm, (GraphValue) obj, cache);
            } else if (clazz.equals(Offer.class)) {
                io.realm.OfferRealmProxy.insertOrUpdate(realm, (Offer) obj, cache);
            } else if (clazz.equals(SliderData.class)) {
                io.realm.SliderDataRealmProxy.insertOrUpdate(realm, (SliderData) obj, cache);
            } else if (clazz.equals(City.class)) {
                io.realm.CityRealmProxy.insertOrUpdate(realm, (City) obj, cache);
            } else if (clazz.equals(Category.class)) {
                io.realm.CategoryRealmProxy.insertOrUpdate(realm, (Category) obj, cache);
            } else if (clazz.equals(Comment.class)) {
                io.realm.CommentRealmProxy.insertOrUpdate(realm, (Comment) obj, cache);
            } else if (clazz.equals(SpotlightSubscriptionData.class)) {
                io.realm.SpotlightSubscriptionDataRealmProxy.insertOrUpdate(realm, (SpotlightSubscriptionData) obj, cache);
            } else if (clazz.equals(TempData.class)) {
                io.realm.TempDataRealmProxy.insertOrUpdate(realm, (TempData) obj, cache);
            } else if (clazz.equals(Media.class)) {
                io.realm.MediaRealmProxy.insertOrUpdate(realm, (Media) obj, cache);
            } else if (clazz.equals(Graph.class)) {
                io.realm.GraphRealmProxy.insertOrUpdate(realm, (Graph) obj, cache);
            } else if (clazz.equals(AttendanceUser.class)) {
                io.realm.AttendanceUserRealmProxy.insertOrUpdate(realm, (AttendanceUser) obj, cache);
            } else if (clazz.equals(LoginUser.class)) {
                io.realm.LoginUserRealmProxy.insertOrUpdate(realm, (LoginUser) obj, cache);
            } else if (clazz.equals(News.class)) {
                io.realm.NewsRealmProxy.insertOrUpdate(realm, (News) obj, cache);
            } else if (clazz.equals(Event.class)) {
                io.realm.EventRealmProxy.insertOrUpdate(realm, (Event) obj, cache);
            } else {
                // An unknown derived class throws before this method has written anything.
                throw getMissingProxyClassException(clazz);
            }
    }

    /**
     * Mirrors the collection insert. The first element picks the proxy and goes through its
     * single-object insertOrUpdate. Any remaining elements then pass, as one iterator, to the same
     * proxy's iterator overload, with one cache map for the whole call. An empty collection
     * returns without any proxy call.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        // Shared by both steps, so the second step starts right after the element consumed below.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // Sized from the element count and shared by both steps. For five City objects the map
        // starts with capacity 5; the first City goes through CityRealmProxy.insertOrUpdate on its
        // own and the other four through the iterator overload.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // When the collection is empty, this test fails and neither step runs.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<RealmModel>) object.getClass().getSuperclass() : (Class<RealmModel>) object.getClass();


            // As in the collection insert, dispatch depends on the first element alone; later
            // elements follow whichever proxy it selects.
            if (clazz.equals(Review.class)) {
                // The single-object call comes first, so the iterator overload later starts from a
                // cache that already holds whatever this call added.
                io.realm.ReviewRealmProxy.insertOrUpdate(realm, (Review) object, cache);
            } else if (clazz.equals(Business.class)) {
                io.realm.BusinessRealmProxy.insertOrUpdate(realm, (Business) object, cache);
            } else if (clazz.equals(Notification.class)) {
                io.realm.NotificationRealmProxy.insertOrUpdate(realm, (Notification) object, cache);
            } else if (clazz.equals(AdsSubscriptionData.class)) {
                io.realm.AdsSubscriptionDataRealmProxy.insertOrUpdate(realm, (AdsSubscriptionData) object, cache);
            } else if (clazz.equals(Article.class)) {
                io.realm.ArticleRealmProxy.insertOrUpdate(realm, (Article) object, cache);
            } else if (clazz.equals(Spotlight.class)) {
                io.realm.SpotlightRealmProxy.insertOrUpdate(realm, (Spotlight) object, cache);
            } else if (clazz.equals(Price.class)) {
                io.realm.PriceRealmProxy.insertOrUpdate(realm, (Price) object, cache);
            } else if (clazz.equals(OfferSubscriptionData.class)) {
                io.realm.OfferSubscriptionDataRealmProxy.insertOrUpdate(realm, (OfferSubscriptionData) object, cache);
            } else if (clazz.equals(CreatedUserData.class)) {
                io.realm.CreatedUserDataRealmProxy.insertOrUpdate(realm, (CreatedUserData) object, cache);
            } else if (clazz.equals(Medias.class)) {
                io.realm.MediasRealmProxy.insertOrUpdate(realm, (Medias) object, cache);
            } else if (clazz.equals(FriendUser.class)) {
                io.realm.FriendUserRealmProxy.insertOrUpdate(realm, (FriendUser) object, cache);
            } else if (clazz.equals(GraphValue.class)) {
                io.realm.GraphValueRealmProxy.insertOrUpdate(realm, (GraphValue) object, cache);
            } else if (clazz.equals(Offer.class)) {
                io.realm.OfferRealmProxy.insertOrUpdate(realm, (Offer) object, cache);
            } else if (clazz.equals(SliderData.class)) {
                io.realm.SliderDataRealmProxy.insertOrUpdate(realm, (SliderData) object, cache);
            } else if (clazz.equals(City.class)) {
                io.realm.CityRealmProxy.insertOrUpdate(realm, (City) object, cache);
            } else if (clazz.equals(Category.class)) {
                io.realm.CategoryRealmProxy.insertOrUpdate(realm, (Category) object, cache);
            } else if (clazz.equals(Comment.class)) {
                io.realm.CommentRealmProxy.insertOrUpdate(realm, (Comment) object, cache);
            } else if (clazz.equals(SpotlightSubscriptionData.class)) {
                io.realm.SpotlightSubscriptionDataRealmProxy.insertOrUpdate(realm, (SpotlightSubscriptionData) object, cache);
            } else if (clazz.equals(TempData.class)) {
                io.realm.TempDataRealmProxy.insertOrUpdate(realm, (TempData) object, cache);
            } else if (clazz.equals(Media.class)) {
                io.realm.MediaRealmProxy.insertOrUpdate(realm, (Media) object, cache);
            } else if (clazz.equals(Graph.class)) {
                io.realm.GraphRealmProxy.insertOrUpdate(realm, (Graph) object, cache);
            } else if (clazz.equals(AttendanceUser.class)) {
                io.realm.AttendanceUserRealmProxy.insertOrUpdate(realm, (AttendanceUser) object, cache);
            } else if (clazz.equals(LoginUser.class)) {
                io.realm.LoginUserRealmProxy.insertOrUpdate(realm, (LoginUser) object, cache);
            } else if (clazz.equals(News.class)) {
                io.realm.NewsRealmProxy.insertOrUpdate(realm, (News) object, cache);
            } else if (clazz.equals(Event.class)) {
                io.realm.EventRealmProxy.insertOrUpdate(realm, (Event) object, cache);
            } else {
                // An unknown first class throws before the iterator is touched again, so the rest
                // of the collection is never processed.
                throw getMissingProxyClassException(clazz);
            }
            // This is false for a one-element collection, which ends after the single call above.
            if (iterator.hasNext()) {
                // The iterator overload gets the same cache map as the first element's call, and
                // the iterator is already positioned at the second element.
                if (clazz.equals(Review.class)) {
                    io.realm.ReviewRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Business.class)) {
                    io.realm.BusinessRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Notification.class)) {
                    io.realm.NotificationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(AdsSubscriptionData.class)) {
                    io.realm.AdsSubscriptionDataRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Article.class)) {
                    io.realm.ArticleRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Spotlight.class)) {
                    io.realm.SpotlightRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Price.class)) {
                    io.realm.PriceRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(OfferSubscriptionData.class)) {
                    io.realm.OfferSubscriptionDataRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(CreatedUserData.class)) {
                    io.realm.CreatedUserDataRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Medias.class)) {
                    io.realm.MediasRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(FriendUser.class)) {
                    io.realm.FriendUserRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(GraphValue.class)) {
                    io.realm.GraphValueRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Offer.class)) {
                    io.realm.OfferRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(SliderData.class)) {
                    io.realm.SliderDataRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(City.class)) {
                    io.realm.CityRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Category.class)) {
                    io.realm.CategoryRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Comment.class)) {
                    io.realm.CommentRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(SpotlightSubscriptionData.class)) {
                    io.realm.SpotlightSubscriptionDataRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TempData.class)) {
                    io.realm.TempDataRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Media.class)) {
                    io.realm.MediaRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Graph.class)) {
                    io.realm.GraphRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(AttendanceUser.class)) {
                    io.realm.AttendanceUserRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(LoginUser.class)) {
                    io.realm.LoginUserRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(News.class)) {
                    io.realm.NewsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Event.class)) {
                    io.realm.EventRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The class is checked before any JSON is read, so a rejected class never reaches a
        // proxy's parsing code.
        checkClass(clazz);

        // Unlike copyOrUpdate, the class comes from the clazz argument and not from the data,
        // since a JSONObject carries no Java type. The caller decides which model the json is read
        // as.
        if (clazz.equals(Review.class)) {
            // clazz.cast types the proxy's result as E and throws ClassCastException at run time
            // if it is not an instance of clazz. A null result would pass through cast as null.
            return clazz.cast(io.realm.ReviewRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Business.class)) {
            return clazz.cast(io.realm.BusinessRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Notification.class)) {
            return clazz.cast(io.realm.NotificationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(AdsSubscriptionData.class)) {
            return clazz.cast(io.realm.AdsSubscriptionDataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Article.class)) {
            return clazz.cast(io.realm.ArticleRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Spotlight.class)) {
            return clazz.cast(io.realm.SpotlightRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Price.class)) {
            return clazz.cast(io.realm.PriceRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(OfferSubscriptionData.class)) {
            return clazz.cast(io.realm.OfferSubscriptionDataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(CreatedUserData.class)) {
            return clazz.cast(io.realm.CreatedUserDataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Medias.class)) {
            return clazz.cast(io.realm.MediasRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(FriendUser.class)) {
            return clazz.cast(io.realm.FriendUserRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(GraphValue.class)) {
            return clazz.cast(io.realm.GraphValueRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Offer.class)) {
            return clazz.cast(io.realm.OfferRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(SliderData.class)) {
            return clazz.cast(io.realm.SliderDataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(City.class)) {
            return clazz.cast(io.realm.CityRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Category.class)) {
            return clazz.cast(io.realm.CategoryRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Comment.class)) {
            return clazz.cast(io.realm.CommentRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(SpotlightSubscriptionData.class)) {
            return clazz.cast(io.realm.SpotlightSubscriptionDataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TempData.class)) {
            return clazz.cast(io.realm.TempDataRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Media.class)) {
            return clazz.cast(io.realm.MediaRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Graph.class)) {
            return clazz.cast(io.realm.GraphRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(AttendanceUser.class)) {
            return clazz.cast(io.realm.AttendanceUserRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(LoginUser.class)) {
            return clazz.cast(io.realm.LoginUserRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(News.class)) {
            return clazz.cast(io.realm.NewsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Event.class)) {
            return clazz.cast(io.realm.EventRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            // An unknown class throws before json is passed to any proxy.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object of clazz from an android.util.JsonReader through the proxy's
     * createUsingJsonStream and returns it cast to E. This path has no update flag, and an
     * IOException raised while reading propagates to the caller.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // Checked before the reader is passed anywhere, so a rejected class leaves the stream
        // untouched by this method.
        checkClass(clazz);

        // The reader is passed on as-is. How far it advances is decided by the proxy, so the
        // caller's reader position after return depends on what the proxy consumed.
        if (clazz.equals(Review.class)) {
            return clazz.cast(io.realm.ReviewRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Business.class)) {
            return clazz.cast(io.realm.BusinessRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Notification.class)) {
            return clazz.cast(io.realm.NotificationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(AdsSubscriptionData.class)) {
            return clazz.cast(io.realm.AdsSubscriptionDataRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Article.class)) {
            return clazz.cast(io.realm.ArticleRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Spotlight.class)) {
            return clazz.cast(io.realm.SpotlightRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Price.class)) {
            return clazz.cast(io.realm.PriceRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(OfferSubscriptionData.class)) {
            return clazz.cast(io.realm.OfferSubscriptionDataRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(CreatedUserData.class)) {
            return clazz.cast(io.realm.CreatedUserDataRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Medias.class)) {
            return clazz.cast(io.realm.MediasRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(FriendUser.class)) {
            return clazz.cast(io.realm.FriendUserRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(GraphValue.class)) {
            return clazz.cast(io.realm.GraphValueRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Offer.class)) {
            return clazz.cast(io.realm.OfferRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(SliderData.class)) {
            return clazz.cast(io.realm.SliderDataRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(City.class)) {
            return clazz.cast(io.realm.CityRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Category.class)) {
            return clazz.cast(io.realm.CategoryRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Comment.class)) {
            return clazz.cast(io.realm.CommentRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(SpotlightSubscriptionData.class)) {
            return clazz.cast(io.realm.SpotlightSubscriptionDataRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TempData.class)) {
            return clazz.cast(io.realm.TempDataRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Media.class)) {
            return clazz.cast(io.realm.MediaRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Graph.class)) {
            return clazz.cast(io.realm.GraphRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(AttendanceUser.class)) {
            return clazz.cast(io.realm.AttendanceUserRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(LoginUser.class)) {
            return clazz.cast(io.realm.LoginUserRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(News.class)) {
            return clazz.cast(io.realm.NewsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Event.class)) {
            return clazz.cast(io.realm.EventRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            // An unknown class throws before any proxy reads from the stream.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Makes an unmanaged copy of realmObject by calling the proxy's createDetachedCopy with a
     * starting depth of 0, the caller's maxDepth and the cache, and returns the copy cast to E. No
     * checkClass call is made, and the class comes from the instance.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Only getSuperclass is used, with no RealmObjectProxy test as in copyOrUpdate. The lookup
        // therefore finds a model class only when realmObject's runtime class is a proxy whose
        // direct superclass is that model. A null realmObject throws NullPointerException here.
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(Review.class)) {
                // Depth counting starts at 0 for the object passed in, while maxDepth and cache
                // are forwarded unchanged. The cache map is the caller's, so entries made during
                // the copy remain in it afterwards.
                return clazz.cast(io.realm.ReviewRealmProxy.createDetachedCopy((Review) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(Business.class)) {
                // Each branch passes the same literal 0, so every top-level call starts counting
                // from the root object whatever its class.
                return clazz.cast(io.realm.BusinessRealmProxy.createDetachedCopy((Business) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(Notification.class)) {
                return clazz.cast(io.realm.NotificationRealmProxy.createDetachedCopy((Notification) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(AdsSubscriptionData.class)) {
                return clazz.cast(io.realm.AdsSubscriptionDataRealmProxy.createDetachedCopy((AdsSubscriptionData) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(Article.class)) {
                return clazz.cast(io.realm.ArticleRealmProxy.createDetachedCopy((Article) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(Spotlight.class)) {
                return clazz.cast(io.realm.SpotlightRealmProxy.createDetachedCopy((Spotlight) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(Price.class)) {
                return clazz.cast(io.realm.PriceRealmProxy.createDetachedCopy((Price) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(OfferSubscriptionData.class)) {
                return clazz.cast(io.realm.OfferSubscriptionDataRealmProxy.createDetachedCopy((OfferSubscriptionData) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(CreatedUserData.class)) {
                return clazz.cast(io.realm.CreatedUserDataRealmProxy.createDetachedCopy((CreatedUserData) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(Medias.class)) {
                return clazz.cast(io.realm.MediasRealmProxy.createDetachedCopy((Medias) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(FriendUser.class)) {
                return clazz.cast(io.realm.FriendUserRealmProxy.createDetachedCopy((FriendUser) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(GraphValue.class)) {
                return clazz.cast(io.realm.GraphValueRealmProxy.createDetachedCopy((GraphValue) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(Offer.class)) {
                return clazz.cast(io.realm.OfferRealmProxy.createDetachedCopy((Offer) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(SliderData.class)) {
                return clazz.cast(io.realm.SliderDataRealmProxy.createDetachedCopy((SliderData) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(City.class)) {
                return clazz.cast(io.realm.CityRealmProxy.createDetachedCopy((City) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(Category.class)) {
                return clazz.cast(io.realm.CategoryRealmProxy.createDetachedCopy((Category) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(Comment.class)) {
                return clazz.cast(io.realm.CommentRealmProxy.createDetachedCopy((Comment) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(SpotlightSubscriptionData.class)) {
                return clazz.cast(io.realm.SpotlightSubscriptionDataRealmProxy.createDetachedCopy((SpotlightSubscriptionData) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(TempData.class)) {
                return clazz.cast(io.realm.TempDataRealmProxy.createDetachedCopy((TempData) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(Media.class)) {
                return clazz.cast(io.realm.MediaRealmProxy.createDetachedCopy((Media) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(Graph.class)) {
                return clazz.cast(io.realm.GraphRealmProxy.createDetachedCopy((Graph) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(AttendanceUser.class)) {
                return clazz.cast(io.realm.AttendanceUserRealmProxy.createDetachedCopy((AttendanceUser) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(LoginUser.class)) {
                return clazz.cast(io.realm.LoginUserRealmProxy.createDetachedCopy((LoginUser) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(News.class)) {
                return clazz.cast(io.realm.NewsRealmProxy.createDetachedCopy((News) realmObject, 0, maxDepth, cache));
            } else if (clazz.equals(Event.class)) {
                return clazz.cast(io.realm.EventRealmProxy.createDetachedCopy((Event) realmObject, 0, maxDepth, cache));
            } else {
                // A realmObject whose superclass matches no branch ends here, including an
                // instance of a model class that is not a proxy, whose superclass is not itself in
                // the chain.
                throw getMissingProxyClassException(clazz);
            }
    }

    /**
     * Returns a constant true to the RealmProxyMediator contract; the value never depends on any
     * argument or state.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
