/*
 * Posted work that later shows a template module through the menu.
 */
package au.com.welvavan.evie.Core.base;

class DelayedTemplateLaunch implements Runnable {

    final BaseActivity screen;
    final int templateId;
    final int moduleId;

    DelayedTemplateLaunch(BaseActivity screen, int templateId, int moduleId) {
        this.screen = screen;
        this.templateId = templateId;
        this.moduleId = moduleId;
    }

    @Override
    public void run() {
        // Skipped if the activity is already finishing when this runs.
        if (screen.isFinishing()) return;
        screen.updateMenu(templateId, moduleId);
    }
}
