/*
 * Shows a splash with a shrinking or growing bar and a spinner while polling a queue of
 * LoadingTasks each frame. render runs a few task steps within a small time budget and turns
 * completed amounts plus the active task's fraction into an overall progress. It then eases the
 * bar region toward that progress. When the queue is exhausted it sets finished, optionally fades
 * the root colour, and posts a DispatchTask. Tasks must be added before that frame, since nothing
 * is polled afterwards.
 */
package app.boot;


import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.TimeUtils;

import com.badlogic.gdx.files.FileHandle;
import app.game2.BaseGame;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.Gdx;
import app.widgets.SpinnerActor;

import channel.DispatchTask;

import com.badlogic.gdx.ScreenAdapter;

public abstract class LoadingScreen extends ScreenAdapter {
    public final Stage stage;
    /**
     * Polled strictly in insertion order; currentTask indexes the active one, and every entry
     * before it counts as complete.
     */
    public final Array<LoadingTask> tasks;
    public final SpinnerActor spinner;
    public final Image barFrame, loadingIcon, progressBar;
    public final Image[] dots;
    public final Texture atlas;
    public final TextureRegion barRegion;
    public final long startTime;
    public int currentTask = 0;
    public long lastTaskTime;
    public final BaseGame game;
    public Color fadeColor = null;
    public boolean logTimings = false;
    /**
     * Once true, render no longer polls tasks or moves the bar; it only acts and draws the stage.
     */
    public boolean finished = false;
    public float progress = 0;

    public LoadingScreen(ScaledViewport viewport, BaseGame game) {
        super();
        this.game = game;
        stage = new Stage(viewport);
        tasks = new Array<>();
        startTime = lastTaskTime = TimeUtils.millis();
        FileHandle splashLocator = Gdx.files.classpath("org/welvidex/gsm/res/loading.png");
        if (!splashLocator.exists())
            //Fallback when the splash texture is missing
            splashLocator = Gdx.files.classpath("com/badlogic/gdx/utils/arial-15.png");

        //Atlas
        atlas = new Texture(splashLocator, (Pixmap.Format) null, false);
        atlas.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Table root = new Table();
        root.setFillParent(true);

        // The float constructor takes texture coordinates: the top-left quarter here, the
        // top-right for the icon and the bottom-left for the bar; the int constructors below take
        // pixels.
        Image splashImg = new Image(new TextureRegionDrawable(new TextureRegion(atlas, 0, 0, .5f, .5f)), Scaling.fit);
        splashImg.setAlign(Align.topRight);

        loadingIcon = new Image(new TextureRegionDrawable(new TextureRegion(atlas, .5f, 0, 1, .5f)), Scaling.fit);
        loadingIcon.setAlign(Align.topLeft);

        Stack gSplash = new Stack();
        gSplash.add(splashImg);
        // barRegion is kept because render rewrites its V2 each frame; Scaling.none draws it at
        // its pixel size over the splash.
        progressBar = new Image(new TextureRegionDrawable(barRegion = new TextureRegion(atlas, 0, .5f, .5f, 1)), Scaling.none, Align.topRight);
        gSplash.add(progressBar);

        Table spc = new Table();
        spc.add(gSplash).pad(20).padRight(0);
        spc.add(loadingIcon).pad(20).padLeft(0);

        spinner = new SpinnerActor(new TextureRegionDrawable(
                new TextureRegion(atlas, 224, 224, 32, 32)), Scaling.none);
        spinner.speed = 360f / 12;
        spinner.setOrigin(16, 16);

        barFrame = new Image(new TextureRegionDrawable(new TextureRegion(atlas, 128, 128, 102, 32)), Scaling.none);

        TextureRegion progressDot = new TextureRegion(atlas, 232, 128, 8, 32);
        dots = new Image[]{
                new Image(new TextureRegionDrawable(progressDot), Scaling.none),
                new Image(new TextureRegionDrawable(progressDot), Scaling.none),
                new Image(new TextureRegionDrawable(progressDot), Scaling.none)
        };
        for (int i = 0; i < dots.length; i++)
            dots[i].setVisible(false);
        // Each dot repeats a 0.8 s cycle, starting 0, 0.2 and 0.4 s late and showing for 0.6, 0.4
        // and 0.2 s. All three hide together, then reappear one after another.
        dots[0].addAction(Actions.forever((Actions.sequence(Actions.show(), Actions.delay(.6f), Actions.hide(), Actions.delay(.2f)))));
        dots[1].addAction(Actions.delay(.2f, Actions.forever((Actions.sequence(Actions.show(), Actions.delay(.4f), Actions.hide(), Actions.delay(.4f))))));
        dots[2].addAction(Actions.delay(.4f, Actions.forever((Actions.sequence(Actions.show(), Actions.delay(.2f), Actions.hide(), Actions.delay(.6f))))));

        Table spinTbl = new Table();
        spinTbl.reset();
        spinTbl.add(spinner);


        root.add().height(spinTbl.getPrefHeight()).row();
        root.add(spc).expandX().center().row();
        root.add(spinTbl).expandX().center().row();

        //Add to stage
        stage.addActor(root);

        setColors(Color.WHITE, Color.BLACK);

        stage.setKeyboardFocus(stage.getRoot());
    }

    @Override
    public final void show() {
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public final void render(float deltaTime) {
        // Keeps frames coming when continuous rendering is off, since tasks only advance inside
        // render.
        Gdx.graphics.requestRendering();

        if (!finished) {
            spinner.rotateBy(-360 * deltaTime);

            // Rebuilt each frame: progress first sums the amounts of completed tasks, and
            // totalLoadAmount those of all tasks.
            progress = 0;
            float totalLoadAmount = 0;
            for (int i = 0; i < tasks.size; i++) {
                if (i < currentTask) {
                    progress += tasks.get(i).getAmount();
                }
                totalLoadAmount += tasks.get(i).getAmount();
            }
            //Run at most 4 task steps within about 7.5 ms per frame
            float taskProgress = 0;
            long taskStartTime = TimeUtils.millis();
            // Stops after 4 polls, once 7.5 ms have passed, or when no task remains; a single slow
            // getProgress call can still run past the budget.
            for (int t = 0; TimeUtils.timeSinceMillis(taskStartTime) < 7.5f && currentTask < tasks.size && t < 4; t++) {
                LoadingTask task = tasks.get(currentTask);
                taskProgress = task.getProgress();
                // A finished task adds its full amount, and taskProgress resets so the next task
                // contributes nothing until it is polled.
                if (taskProgress >= 1f) {
                    if (logTimings)
                        Gdx.app.debug("LoadingScreen", "Task '" + task.toString() + "' finished in " + TimeUtils.timeSinceMillis(lastTaskTime) + "ms");
                    lastTaskTime = TimeUtils.millis();
                    progress += task.getAmount();
                    currentTask++;
                    taskProgress = 0;
                }
            }
            if (currentTask < tasks.size) {
                // Example: amounts 500 and 50 with the first task at 0.5 give (0 + 500 * 0.5) /
                // 550, about 0.45. An empty queue never divides by zero, because it goes straight
                // to the else branch.
                progress = (progress + tasks.get(currentTask).getAmount() * taskProgress) / totalLoadAmount;
                if (logTimings && Gdx.graphics.getDeltaTime() > 0.018F)
                    Gdx.app.debug("LoadingScreen", "Stuttering of " + (int) (Gdx.graphics.getDeltaTime() * 1000) + " ms [Active task is '" + tasks.get(currentTask) + "', overall progress is " + (int) (progress * 100) + "%]");
                //Loading bar animation
                float pd = progress * -.33984375f + .90625f - barRegion.getV2();
                // The target V2 is .90625 at progress 0 and .56640625 at 1. Each frame covers the
                // fraction min(1, 8 * deltaTime) of the remaining gap, about 13% at 60 fps.
                barRegion.setV2(Math.min(1f, deltaTime * 8f) * pd + barRegion.getV2());
                barRegion.setRegionHeight(Math.round(Math.abs(barRegion.getV2() - barRegion.getV()) * barRegion.getTexture().getTextureData().getHeight()));
                TextureRegionDrawable drw = (TextureRegionDrawable) progressBar.getDrawable();
                drw.setRegion(barRegion);
                progressBar.invalidateHierarchy();
            } else {
                progress = 1;
                finished = true;
                progressBar.remove();
                spinner.setVisible(false);
                if (logTimings)
                    Gdx.app.debug("LoadingScreen", "Loading finished in " + TimeUtils.timeSinceMillis(startTime) + "ms");

                // Posting runs the task later on the render thread rather than inside this render
                // call.
                DispatchTask run = new DispatchTask(this, 16);
                // With a fade colour, the root tints to it over 0.25 s and only then posts the
                // task; the clear colour follows the tint.
                if (fadeColor != null)
                    stage.getRoot().addAction(Actions.sequence(Actions.color(fadeColor, .25f, Interpolation.pow2Out), Actions.run(() -> Gdx.app.postRunnable(run))));
                else
                    Gdx.app.postRunnable(run);
            }
        }

        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 0.033333335F));

        Gdx.gl.glClearColor(stage.getRoot().getColor().r, stage.getRoot().getColor().g, stage.getRoot().getColor().b, 1.0F);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.draw();
    }

    @Override
    public final void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    public final void addTask(LoadingTask task) {
        tasks.add(task);
    }

    /**
     * The background goes on the root, whose colour render also uses as the GL clear colour.
     */
    public final void setColors(Color bg, Color fg) {
        stage.getRoot().setColor(bg);
        spinner.setColor(fg);
        barFrame.setColor(fg);
        loadingIcon.setColor(fg);
        for (int i = 0; i < 3; i++)
            dots[i].setColor(fg);
    }
}
