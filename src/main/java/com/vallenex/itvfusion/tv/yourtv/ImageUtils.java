/*
 * Builds image-loading promises for details posters, episode cards and backgrounds of catalogue
 * items, each as a chain of alternatives where the next ImagePromise is joined through
 * then(IDENTITY_TRANSFORMER, alternative). The public entry points choose the image usages and tag
 * sets. getImagePromise turns each choice into one ImageRequest-backed ImagePromise.
 * getSeasonPromise adds season or series artwork to the chain when the item belongs to a season; a
 * null result from it means no such artwork applies, and callers then keep only their own chain.
 * Two small helpers load a channel logo and compare side lengths within a 4 percent tolerance.
 */
package com.vallenex.itvfusion.tv.yourtv;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeasonObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.cachers.ImageRequest;
import com.vallenex.android.cachers.ImageTagsHelper;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;

import java.util.Collection;
import java.util.Collections;

public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Tolerance used by isSideLowerWithPercentage: a side may be shorter than the other side by up
     * to 4 percent of the other side.
     */
    private static final double FIT_IMAGE_PERCENTAGE = 0.04;

    /**
     * Tries the vertical details poster with no tags first. For VOD assets, a tagged S_DESC image
     * using the ATV poster tag sets is chained as the alternative; other item types get only the
     * untagged chain.
     */
    public static Promise<ImagePromise.Result> getDetailsInfoPosterPromiseFallbackTaggedImage(ManagerHolder managerHolder, int imageWidth, int imageHeight, CommonInfo info) {
        Promise<ImagePromise.Result> imagePromise = getDetailsInfoPosterPromiseVertical(managerHolder, imageWidth, imageHeight, info, false, Collections.emptySet(), Collections.emptySet());
        if (info instanceof ItvVodAssetObject) {
            return imagePromise.then(Promise.IDENTITY_TRANSFORMER, getImagePromise(managerHolder.edge, imageWidth, imageHeight, info, ImageUsage.S_DESC, false,
                                                                                   ImageTagsHelper.getMandatoryTagsPosterVODForATV(), ImageTagsHelper.getOptionalTagsPosterVODForATV()));
        } else {
            return imagePromise;
        }
    }

    /**
     * Season or series artwork comes first when getSeasonPromise finds any, then the item's own
     * DETAILS image. A null info yields a failed promise rather than a thrown exception.
     */
    private static Promise<ImagePromise.Result> getDetailsInfoPosterPromiseVertical(ManagerHolder managerHolder, int imageWidth, int imageHeight, CommonInfo info,
                                                                                    boolean createsStackIfItIsCollection, Collection<String> mandatoryTags, Collection<String> optionalTags) {
        if (info == null) {
            return Promise.forError(new NullPointerException("movie can not be null!"));
        }
        Promise<ImagePromise.Result> seasonPromise = getSeasonPromise(managerHolder, imageWidth, imageHeight,
                                                                      Promise.IDENTITY_TRANSFORMER, info, createsStackIfItIsCollection, mandatoryTags, optionalTags);

        // Built in both branches so it can serve either as the alternative to the season chain or
        // as the whole result.
        Promise<ImagePromise.Result> myPromise = getImagePromise(managerHolder.edge, imageWidth, imageHeight, info, ImageUsage.DETAILS, createsStackIfItIsCollection, mandatoryTags, optionalTags);

        if (seasonPromise != null) {
            return seasonPromise.then(Promise.IDENTITY_TRANSFORMER, myPromise);
        } else {
            return myPromise;
        }
    }

    /**
     * Returns Promise for Details image of Poster. If his poster is not available, then try to get a different poster.
     * Based on poster or season poster different image usage will be chosen.
     * Check {@link UIUtils#getCardImageUsagePoster(CommonInfo)}
     *
     * @param managerHolder Manager holder instance
     * @param imageWidth    image width arg that should be available in {@link com.vallenex.android.cachers.ImageRequest.Builder }
     * @param imageHeight   image height arg that should be available in {@link com.vallenex.android.cachers.ImageRequest.Builder }
     * @param info          {@link CommonInfo} type object that will be used to track image and season image
     * @return {@link Promise} of {@link ImagePromise.Result} that will provide you result. If Promise is failed that means the image promise is failed
     * */
    public static Promise<ImagePromise.Result> getDetailsInfoPosterPromise(ManagerHolder managerHolder, int imageWidth, int imageHeight, CommonInfo info) {
        if (info == null) {
            return Promise.forError(new NullPointerException("movie can not be null!"));
        }

        // Stacking is requested exactly when the item type reports itself as a stack of posters,
        // and no tags are applied.
        return getDetailsInfoPosterPromise(managerHolder, imageWidth, imageHeight, info, info.getType().isStackOfPosters(), Collections.emptySet(), Collections.emptySet());
    }

    /**
     * Resulting order of alternatives: season or series artwork, then the card poster usage chosen
     * by UIUtils for this item, then the S_DESC image. The public overload rejects a null info
     * before reaching here.
     */
    private static Promise<ImagePromise.Result> getDetailsInfoPosterPromise(ManagerHolder managerHolder, int imageWidth, int imageHeight, CommonInfo info,
                                                                            boolean createsStackIfItIsCollection, Collection<String> mandatoryTags, Collection<String> optionalTags) {
        Promise<ImagePromise.Result> seasonPromise = getSeasonPromise(managerHolder, imageWidth, imageHeight, Promise.IDENTITY_TRANSFORMER,
                                                                      info, createsStackIfItIsCollection, mandatoryTags, optionalTags);

        ItvEdgeManager edge = managerHolder.edge;
        ImagePromise myImagePromise = getImagePromise(edge, imageWidth, imageHeight, info, ImageUsage.S_DESC, createsStackIfItIsCollection, mandatoryTags, optionalTags);

        ImageUsage imageUsageForPoster = UIUtils.getCardImageUsagePoster(info);
        ImagePromise posterPromise = getImagePromise(edge, imageWidth, imageHeight, info, imageUsageForPoster, createsStackIfItIsCollection, mandatoryTags, optionalTags);

        // The card poster usage is preferred, and the S_DESC image is used only as its
        // alternative.
        Promise<ImagePromise.Result> promise = posterPromise.then(Promise.IDENTITY_TRANSFORMER, myImagePromise);

        if (seasonPromise != null) {
            return seasonPromise.then(Promise.IDENTITY_TRANSFORMER, promise);
        } else {
            return promise;
        }
    }

    /**
     * Same pattern as the poster variant, but for episode lists: the untagged S_DESC image first,
     * then, for VOD assets only, the ATV episode-list tag sets.
     */
    public static Promise<ImagePromise.Result> getEpisodePromiseFallbackTaggedImage(ManagerHolder managerHolder, int imageWidth, int imageHeight, CommonInfo info) {
        Promise<ImagePromise.Result> promise = getImagePromise(managerHolder.edge, imageWidth, imageHeight, info, ImageUsage.S_DESC,
                                                               false, Collections.emptySet(), Collections.emptySet());
        if (info instanceof ItvVodAssetObject) {
            return promise.then(Promise.IDENTITY_TRANSFORMER, getImagePromise(managerHolder.edge, imageWidth, imageHeight, info, ImageUsage.S_DESC,
                                                                              false, ImageTagsHelper.getMandatoryTagsEpisodeListForATV(), ImageTagsHelper.getOptionalTagsEpisodeListForATV()));
        } else {
            return promise;
        }
    }

    /**
     * Passes empty tag sets, so only the item and the chosen usages shape the requests.
     */
    public static Promise<ImagePromise.Result> getEpisodePromise(ManagerHolder managerHolder, int imageWidth, int imageHeight, CommonInfo info) {
        return getEpisodePromise(managerHolder, imageWidth, imageHeight, info, Collections.emptySet(), Collections.emptySet());
    }

    /**
     * Order of alternatives: the item's S_DESC image, then the episode card usage from UIUtils,
     * then season or series artwork if any. Unlike the poster methods, the season chain is
     * appended after the item's own images instead of placed in front.
     */
    private static Promise<ImagePromise.Result> getEpisodePromise(ManagerHolder managerHolder, int imageWidth, int imageHeight, CommonInfo info,
                                                                  Collection<String> mandatoryTags, Collection<String> optionalTags) {
        ItvEdgeManager edge = managerHolder.edge;
        Promise<ImagePromise.Result> imagePromise = getImagePromise(edge, imageWidth, imageHeight, info, ImageUsage.S_DESC, false, mandatoryTags, optionalTags);
        Promise<ImagePromise.Result> seasonPromise = getSeasonPromise(managerHolder, imageWidth, imageHeight, Promise.IDENTITY_TRANSFORMER, info, false, mandatoryTags, optionalTags);
        ImageUsage imageUsageForEpisode = UIUtils.getCardImageUsageEpisode(info);
        Promise<ImagePromise.Result> episodePromise = getImagePromise(edge, imageWidth, imageHeight, info, imageUsageForEpisode, false, mandatoryTags, optionalTags);
        if (seasonPromise != null) {
            episodePromise = episodePromise.then(Promise.IDENTITY_TRANSFORMER, seasonPromise);
        }
        return imagePromise.then(Promise.IDENTITY_TRANSFORMER, episodePromise);
    }

    /**
     * Sizes the request from the display's pixel width and height. The untagged image is tried
     * first and, for VOD assets, the ATV background tag sets are chained as the alternative.
     */
    public static Promise<ImagePromise.Result> getBgPromise(ManagerHolder managerHolder, CommonInfo info, DisplayMetrics displayMetrics) {
        int actualWidth = displayMetrics.widthPixels;
        int actualHeight = displayMetrics.heightPixels;
        Promise<ImagePromise.Result> promise = getImagePromise(managerHolder.edge, actualWidth, actualHeight, info, ImageUsage.S_DESC, false, Collections.emptySet(), Collections.emptySet());

        if (info instanceof ItvVodAssetObject) {
            return promise.then(Promise.IDENTITY_TRANSFORMER, getImagePromise(managerHolder.edge, actualWidth, actualHeight, info, ImageUsage.S_DESC, false,
                                                                              ImageTagsHelper.getMandatoryTagsBackgroundVODForATV(), ImageTagsHelper.getOptionalTagsBackgroundVODForATV()));
        } else {
            return promise;
        }
    }

    /**
     * Single place where an ImageRequest is assembled. Stacking is set only when the caller asks
     * for it and the item's type is a stack of posters, so passing true for a non-stack item has
     * no effect. Mandatory and optional tags are passed to the builder as given.
     */
    private static ImagePromise getImagePromise(ItvEdgeManager edge, int imageWidth, int imageHeight, CommonInfo info, ImageUsage imageUsage,
                                                boolean createsStackIfItIsCollection, Collection<String> mandatoryTags, Collection<String> optionalTags) {
        ImageRequest.Builder imageRequest = new ImageRequest.Builder(edge, imageWidth, imageHeight)
                .setCommonInfo(info)
                .setImageUsage(imageUsage)
                .createStack(createsStackIfItIsCollection && info.getType().isStackOfPosters())
                .addTagsMandatory(mandatoryTags)
                .addTagsOptional(optionalTags);
        return new ImagePromise(imageRequest);
    }

    /**
     * Defaults the image usage for VOD season and series artwork to DETAILS.
     */
    private static Promise<ImagePromise.Result> getSeasonPromise(ManagerHolder managerHolder, int imageWidth, int imageHeight,
                                                                 Functions.F1<ImagePromise.Result, ImagePromise.Result> transform,
                                                                 CommonInfo info, boolean createsStackIfItIsCollection,
                                                                 Collection<String> mandatoryTags, Collection<String> optionalTags) {
        return getSeasonPromise(managerHolder, imageWidth, imageHeight, transform, info, createsStackIfItIsCollection, mandatoryTags, optionalTags, ImageUsage.DETAILS);
    }

    /**
     * Returns null unless the item is a VOD asset with a non-empty series URI or a TV asset with a
     * season object; callers use that null to skip the season step.
     */
    private static Promise<ImagePromise.Result> getSeasonPromise(final ManagerHolder managerHolder, final int imageWidth, final int imageHeight,
                                                                 final Functions.F1<ImagePromise.Result, ImagePromise.Result> transform,
                                                                 final CommonInfo info, final boolean createsStackIfItIsCollection,
                                                                 final Collection<String> mandatoryTags, final Collection<String> optionalTags,
                                                                 final ImageUsage imageUsage) {
        if (info instanceof ItvVodAssetObject) {
            final ItvVodAssetObject asset = (ItvVodAssetObject) info;
            // A null or empty series URI skips the VOD branch, so the method reaches the TV check
            // and then returns null.
            if (!TextUtils.isEmpty(asset.getSeriesUri())) {
                ItvVodSeriesObject series = asset.getSeries();
                ItvVodSeasonObject season = asset.getSeason();
                // The details promise is created before the branch, but only the path where the
                // asset has no series object reads from it.
                Promise<VideoDetails> detailsPromise = managerHolder.edge.createPresentDetailsPromise(asset);
                Promise<ItvVodSeriesObject> seriesPromise;
                Promise<ItvVodSeasonObject> seasonPromise;
                // When the series is already attached, the season is taken from the asset as it
                // is, even if it is null.
                if (series != null) {
                    seriesPromise = Promise.forValue(series);
                    seasonPromise = Promise.forValue(season);
                } else {
                    // Otherwise the series and season are read from the loaded details, which are
                    // cast to ItvVodAssetObject.
                    seriesPromise = detailsPromise.then(new Functions.F1<ItvVodSeriesObject, VideoDetails>() {
                        @Override
                        public ItvVodSeriesObject apply(VideoDetails d) {
                            return ((ItvVodAssetObject) d).getSeries();
                        }
                    });

                    seasonPromise = detailsPromise.then(new Functions.F1<ItvVodSeasonObject, VideoDetails>() {
                        @Override
                        public ItvVodSeasonObject apply(VideoDetails d) {
                            return ((ItvVodAssetObject) d).getSeason();
                        }
                    });
                }
                Promise<ImagePromise.Result> seriesImagePromise = seriesPromise.also(new Functions.F1<Promise<ImagePromise.Result>, ItvVodSeriesObject>() {
                    @Override
                    public Promise<ImagePromise.Result> apply(ItvVodSeriesObject series) {
                        return getImagePromise(managerHolder.edge, imageWidth, imageHeight, series, imageUsage, createsStackIfItIsCollection, mandatoryTags, optionalTags);
                    }
                });
                // Season artwork is tried first, with the series artwork chained as its
                // alternative. transform runs on the season result, and every caller here passes
                // the identity transformer.
                Promise<ImagePromise.Result> detailsImagePromise = seasonPromise.also(new Functions.F1<Promise<ImagePromise.Result>, ItvVodSeasonObject>() {
                    @Override
                    public Promise<ImagePromise.Result> apply(ItvVodSeasonObject season) {
                        return getImagePromise(managerHolder.edge, imageWidth, imageHeight, season, imageUsage, createsStackIfItIsCollection, mandatoryTags, optionalTags);
                    }
                }).then(transform, seriesImagePromise);
                return detailsImagePromise;
            }
        }
        // For TV assets, details are loaded from the season object together with the asset. The
        // image always uses BROWSE, whatever imageUsage was passed.
        if (info instanceof ItvTvAssetObject) {
            CommonInfo seasonInfo = ((ItvTvAssetObject)info).getSeasonObject();
            if (seasonInfo != null) {
                return managerHolder.edge.createPresentDetailsPromise(seasonInfo, info).also(new Functions.F1<Promise<ImagePromise.Result>, VideoDetails>() {
                    @Override
                    public Promise<ImagePromise.Result> apply(VideoDetails details) {
                        return getImagePromise(managerHolder.edge, imageWidth, imageHeight, details, ImageUsage.BROWSE, createsStackIfItIsCollection, mandatoryTags, optionalTags);
                    }
                });
            }
        }
        return null;
    }

    public static void loadChannelLogo(ImageView logoView, int logoWidth, int logoHeight, TvChannel channel, ItvEdgeManager edge) {
        // Clearing first keeps a previous channel's logo from staying visible while the new one
        // loads or when the size check returns early.
        logoView.setImageDrawable(null);
        // Zero or negative sizes leave the view empty and request nothing.
        if (logoWidth <= 0 || logoHeight <= 0)
            return;

        ImageRequest imageRequest = new ImageRequest.Builder(edge, logoWidth, logoHeight).setCommonInfo(channel).setImageView(logoView).build();
        // Display goes through the session's image manager; the request carries logoView as its
        // target.
        ItvSession.getInstance().getImageManager().displayImage(imageRequest);
    }

    /**
     * True only when sideValue is strictly smaller than otherSideValue, by no more than 4 percent
     * of otherSideValue. Example: 970 against 1000 gives a difference of 30, and 30 <= 40, so
     * true. 950 against 1000 gives 50 > 40, so false. Equal sides give false.
     */
    public static boolean isSideLowerWithPercentage(int sideValue, int otherSideValue) {
        if (sideValue >= otherSideValue) {
            return false;
        }
        final int difference = otherSideValue - sideValue;
        return (double) difference <= otherSideValue * FIT_IMAGE_PERCENTAGE;
    }
}
