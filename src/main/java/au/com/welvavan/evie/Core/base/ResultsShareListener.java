/*
 * Click handler that builds the survey results address from the view tag and the user key, then
 * opens it as an in-app web page titled Results.
 */
package au.com.welvavan.evie.Core.base;

import android.view.View;

import au.com.welvavan.evie.Models.ApiEndpoints;
import au.com.welvavan.evie.Models.AppConfig;
import au.com.welvavan.evie.Models.BrowserUtils;

import java.util.Locale;

class ResultsShareListener implements View.OnClickListener {

    final BaseLayoutFragment screen;

    ResultsShareListener(BaseLayoutFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        // The tag and the user key fill the URL template's placeholders in that order;
        // Locale.ENGLISH keeps the formatting the same whatever the device locale.
        String surveyGetURI = String.format(Locale.ENGLISH, ApiEndpoints.getSurveyResultsUrl(), view.getTag(), AppConfig.getUserKey(screen.getActivity()));
        BrowserUtils.openWebPage(screen.getPageModel(), "Results", surveyGetURI, screen.nestingLevel);
    }
}
