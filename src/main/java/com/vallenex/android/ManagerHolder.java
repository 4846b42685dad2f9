/*
 * Bundles the managers of one session into a single immutable value: the constructor stores each
 * of its fifteen arguments, unchecked, in a public final field of the same name. Since no field
 * can be reassigned, changing the session data means building a new holder through
 * withSessionData, which carries every other reference over as it stands. toString exposes only
 * the account id of the session data.
 */
package com.vallenex.android;

import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.backoffice.SearchDataManager;
import com.vallenex.android.backoffice.configurables.ConfigurationManager;
import com.vallenex.android.backoffice.recommendations.MXRecommendationManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.vod.VodDataManager;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;
import com.vallenex.android.multiscreen.EasController;
import com.vallenex.android.ppv.Ppv;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;

/**
 * The managers of one logged-in session, as home() delivers them to every screen. A resync
 * delivers a new holder with fresh session data. Managers the session does not offer (no
 * subscription, no end point) are null.
 */
public class ManagerHolder {
    private static final String TAG = ManagerHolder.class.getSimpleName();

    /**
     * Fields are read directly by callers; since the constructor accepts nulls, a caller has to
     * check any manager it uses before calling it.
     */
    public final ItvSession itvSession;
    public final ItvSession.LoginData loginData;
    public final ItvEdgeManager edge;
    public final SessionDataManager sessionData;
    public final EpgDataManager epg;
    public final ParentalControlManager parental;
    public final ConfigurationManager configManager;
    public final VodStorefrontManager vodStorefrontManager;
    public final PRMManager prmManager;
    public final MXRecommendationManager recommendations;
    public final RecordingsDataManager_v3 recordings_v3;
    public final Ppv ppvController;
    public final EasController easController;
    public final VodDataManager vodCategories;
    public final SearchDataManager search;

    /**
     * Each parameter has a distinct type, so the compiler rejects arguments passed in the wrong
     * order; a new manager needs a parameter here and a matching argument in withSessionData.
     */
    public ManagerHolder(ItvSession itvSession, ItvSession.LoginData loginData, ItvEdgeManager edge,
                         SessionDataManager sessionData, EpgDataManager epg, ParentalControlManager parental,
                         ConfigurationManager configManager, VodStorefrontManager vodStorefrontManager,
                         PRMManager prmManager, MXRecommendationManager recommendations,
                         RecordingsDataManager_v3 recordings_v3, Ppv ppvController, EasController easController,
                         VodDataManager vodCategories, SearchDataManager search) {
        this.itvSession = itvSession;
        this.loginData = loginData;
        this.edge = edge;
        this.sessionData = sessionData;
        this.epg = epg;
        this.parental = parental;
        this.configManager = configManager;
        this.vodStorefrontManager = vodStorefrontManager;
        this.prmManager = prmManager;
        this.recommendations = recommendations;
        this.recordings_v3 = recordings_v3;
        this.ppvController = ppvController;
        this.easController = easController;
        this.vodCategories = vodCategories;
        this.search = search;
    }

    /**
     * The same managers with other session data (after a resync).
     */
    public ManagerHolder withSessionData(SessionDataManager newSessionData) {
        // The other fourteen references pass through unchanged, so both holders point to the same
        // manager objects, and the old holder keeps its old session data.
        return new ManagerHolder(itvSession, loginData, edge, newSessionData, epg, parental, configManager,
                vodStorefrontManager, prmManager, recommendations, recordings_v3, ppvController, easController,
                vodCategories, search);
    }

    @Override
    public String toString() {
        // With null session data this prints account=null instead of throwing, so a holder without
        // session data can still be logged.
        return "ManagerHolder{account=" + (sessionData != null ? sessionData.getAccountId() : null) + "}";
    }
}
