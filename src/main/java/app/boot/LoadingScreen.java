package app.boot;

import android.opengl.GLES20;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.t_2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;

import app.backend.BundleLocator;
import app.backend.SessionState;
import app.game2.BaseGame;
import app.graphics.GLTexture;
import app.measurement.TaskRunnable;
import app.regions.DrawableWrapper;
import app.util2.Helpers;
import app.widgets.SpinnerActor;

import channel.DispatchTask;

import io.buffer.MoveRules;

/**
 * Polls queued tasks in order across frames and shows overall weighted progress. Once all are
 * done, it posts a DispatchTask, after a 0.25 s fade when fadeColor is set.
 */
public abstract class LoadingScreen extends MoveRules {
    public final com.badlogic.gdx.scenes.scene2d.f_2 stage;
    public final Array tasks;
    public final SpinnerActor spinner;
    public final Image barFrame, loadingIcon, progressBar;
    public final Image[] dots;
    public final GLTexture atlas;
    public final DrawableWrapper barRegion;
    public final long startTime;
    public int currentTask = 0;
    public long lastTaskTime;
    public final BaseGame callback;
    public Color fadeColor = null;
    public boolean logTimings = false;
    public boolean finished = false;
    public float progress = 0;

    public LoadingScreen(ScaledViewport viewport, BaseGame callback) {
        super();
        this.callback = callback;
        stage = new com.badlogic.gdx.scenes.scene2d.f_2(viewport);
        tasks = new Array();
        startTime = lastTaskTime = TimeUtils.millis();
        BundleLocator splashLocator = new BundleLocator(null, "org/welvidex/gsm/res/loading.png", 1);
        // Loaded from the fallback path, the regions below come from a different image.
        if (!splashLocator.exists())
            //Fallback when the splash texture is missing
            splashLocator = new BundleLocator(null, "com/badlogic/gdx/utils/arial-15.png", 1);

        //Atlas
        atlas = new GLTexture(splashLocator, 0, false);
        atlas.setFilter(2, 2);

        Table root = new Table();
        root.setFillParent(true);

        Image splashImg = new Image(new t_2(new DrawableWrapper(atlas, 0, 0, .5f, .5f)), Scaling.fit);
        splashImg.setAlign(18);

        loadingIcon = new Image(new t_2(new DrawableWrapper(atlas, .5f, 0, 1, .5f)), Scaling.fit);
        loadingIcon.setAlign(10);

        Stack gSplash = new Stack();
        gSplash.add(splashImg);
        // barRegion is kept because render() animates its v2 and height.
        progressBar = new Image(new t_2(barRegion = new DrawableWrapper(atlas, 0, .5f, .5f, 1)), Scaling.none, 18);
        gSplash.add(progressBar);

        Table spc = new Table();
        spc.add(gSplash).pad(20).padRight(0);
        spc.add(loadingIcon).pad(20).padLeft(0);

        spinner = new SpinnerActor(new t_2(
                new DrawableWrapper(atlas, 224, 224, 32, 32)), Scaling.none);
        spinner.speed = 360f / 12;
        spinner.setOrigin(16, 16);

        barFrame = new Image(new t_2(new DrawableWrapper(atlas, 128, 128, 102, 32)), Scaling.none);

        DrawableWrapper progressDot = new DrawableWrapper(atlas, 232, 128, 8, 32);
        dots = new Image[]{
                new Image(new t_2(progressDot), Scaling.none),
                new Image(new t_2(progressDot), Scaling.none),
                new Image(new t_2(progressDot), Scaling.none)
        };
        for (int i = 0; i < dots.length; i++)
            dots[i].setVisible(false);
        // All three dots share a 0.8 s cycle. Dot 0 appears at 0, dot 1 at 0.2 s and dot 2 at 0.4
        // s, and all hide together at 0.6 s.
        dots[0].addAction(Actions.forever((Actions.sequence(Actions.show(), Actions.delay(.6f), Actions.hide(), Actions.delay(.2f)))));
        dots[1].addAction(Actions.delay(.2f, Actions.forever((Actions.sequence(Actions.show(), Actions.delay(.4f), Actions.hide(), Actions.delay(.4f))))));
        dots[2].addAction(Actions.delay(.4f, Actions.forever((Actions.sequence(Actions.show(), Actions.delay(.2f), Actions.hide(), Actions.delay(.6f))))));

        Table spinTbl = new Table();
        spinTbl.reset();
        spinTbl.add(spinner);


        // An empty row as tall as the spinner row balances the spinner below, keeping the splash
        // vertically centred.
        root.add().height(spinTbl.getPrefHeight()).row();
        root.add(spc).expandX().center().row();
        root.add(spinTbl).expandX().center().row();

        //Add to stage
        stage.L0(root);

        setColors(Color.e, Color.i);

        stage.Y0(stage.e);
    }

    @Override
    public final void show() {
        SessionState input = Helpers.sessionState;
        synchronized (input) {
            input.currentStage = stage;
        }
    }

    @Override
    public final void render(float deltaTime) {
        Helpers.dataStore.tick();

        if (!finished) {
            // One full turn per second.
            spinner.rotateBy(-360 * deltaTime);

            // Rebuilt every frame from the weights of completed tasks, then normalised once below.
            progress = 0;
            float totalLoadAmount = 0;
            for (int i = 0; i < tasks.size; i++) {
                if (i < currentTask) {
                    progress += ((Task2) tasks.get(i)).getAmount();
                }
                totalLoadAmount += ((Task2) tasks.get(i)).getAmount();
            }
            //Run at most 4 task steps within about 7.5 ms per frame
            float taskProgress = 0;
            long taskStartTime = TimeUtils.millis();
            // Time is read in whole milliseconds, so the budget is effectively 8 ms. A single slow
            // poll is never interrupted. An unfinished task may be polled up to 4 times in one
            // frame.
            for (int t = 0; TimeUtils.timeSinceMillis(taskStartTime) < 7.5f && currentTask < tasks.size && t < 4; t++) {
                Task2 task = (Task2) tasks.get(currentTask);
                taskProgress = task.getProgress();
                // A finished task adds its full weight, and the next task starts with no partial
                // progress.
                if (taskProgress >= 1f) {
                    if (logTimings)
                        Helpers.sharedConfig.debug("LoadingScreen", "Task '" + task.toString() + "' finished in " + TimeUtils.timeSinceMillis(lastTaskTime) + "ms");
                    lastTaskTime = TimeUtils.millis();
                    progress += task.getAmount();
                    currentTask++;
                    taskProgress = 0;
                }
            }
            if (currentTask < tasks.size) {
                // Weights 500 and 50 with the first done and the second at 0.4 give (500 + 50 *
                // 0.4) / 550 ≈ 0.945.
                progress = (progress + ((Task2) tasks.get(currentTask)).getAmount() * taskProgress) / totalLoadAmount;
                if (logTimings && Helpers.dataStore.getStutter() > 0.018F)
                    Helpers.sharedConfig.debug("LoadingScreen", "Stuttering of " + (int) (Helpers.dataStore.getStutter() * 1000) + " ms [Active task is '" + tasks.get(currentTask) + "', overall progress is " + (int) (progress * 100) + "%]");
                //Loading bar animation
                float pd = progress * -.33984375f + .90625f - barRegion.v2;
                barRegion.v2 = Math.min(1f, deltaTime * 8f) * pd + barRegion.v2;
                // The height in texels follows the new v..v2 span, so the drawable's size matches
                // it.
                barRegion.regionHeight = Math.round(Math.abs(barRegion.v2 - barRegion.v) * barRegion.texture.data.getHeight());
                t_2 drw = (t_2) progressBar.getDrawable();
                drw.h = barRegion;
                drw.f = barRegion.regionWidth;
                drw.g = barRegion.regionHeight;
                progressBar.invalidateHierarchy();
            } else {
                // Reached once, including on the first frame when no tasks were added; finished
                // stops all later task polling.
                progress = 1;
                finished = true;
                progressBar.remove();
                spinner.setVisible(false);
                if (logTimings)
                    Helpers.sharedConfig.debug("LoadingScreen", "Loading finished in " + TimeUtils.timeSinceMillis(startTime) + "ms");

                DispatchTask run = new DispatchTask(this, 16);
                if (fadeColor != null)
                    stage.e.addAction(Actions.sequence(Actions.color(fadeColor, .25f, Interpolation.pow2Out), Actions.run(new TaskRunnable(24, this, run))));
                else
                    Helpers.sharedConfig.post(run);
            }
        }

        stage.K0(Math.min(Helpers.dataStore.getDeltaTime(), 0.033333335F));

        GLES20.glClearColor(stage.e.getColor().a, stage.e.getColor().b, stage.e.getColor().c, 1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        stage.S0();
    }

    @Override
    public final void resize(int width, int height) {
        // Unlike BaseScreen, a zero size is passed straight to the viewport.
        stage.b.update(width, height, true);
    }

    public final void addTask(Task2 task) {
        tasks.add(task);
    }

    public final void setColors(Color bg, Color fg) {
        stage.e.setColor(bg);
        spinner.setColor(fg);
        barFrame.setColor(fg);
        loadingIcon.setColor(fg);
        // Three matches the size of the dots array.
        for (int i = 0; i < 3; i++)
            dots[i].setColor(fg);
    }
}
