/*
 * Bundles about thirty small one-argument callbacks into one class, so that a single type can
 * serve text menus, permission results, accessibility listeners, clipped and outlined drawing,
 * font loading and caching, frame and latch cleanup, recomposer shutdown, edit-command logging,
 * placement and animation bookkeeping. A caller builds an instance with a kind number and up to
 * two captured objects, then passes it to whatever API expects a one-argument callback. When
 * invoked, the method switches on the kind, casts the captured objects and the argument to the
 * types that branch expects, and does that branch's work. The fields never change after
 * construction, so each instance always takes the same branch.
 */
package app.ui.dispatch;

import material.ColorSource;
import material.Spacing;
import material.SwitchMaps;
import material.ValueListener;

import runtime.DrawContext;
import runtime.MutableValue;
import runtime.Recomposer;
import runtime.RecomposerState;

import android.content.ClipDescription;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;

import animation.Converters;
import animation.ValueConverter;

/**
 * Single-argument lambda whose behaviour is chosen by {@code kind}; {@code first} and
 * {@code second} are the values it captured.
 */
public final class DispatchLambda extends jvm.LambdaBase implements functions.Callback1 {
    /**
     * Picks the branch in invoke. Values 0 to 28 each have their own case, and any other value,
     * negative ones included, runs the default branch that draws content and then a path.
     */
    public final int kind;
    /**
     * Its type depends on kind and is checked only by the cast inside the matching branch, so a
     * mismatch shows up as a ClassCastException at call time, not at construction.
     */
    public final Object first;
    /**
     * Like first, interpreted only by the branch that kind selects. Several branches allow it to
     * be null, for example the close cause in kind 14 and the listener in kind 15.
     */
    public final Object second;

    /**
     * Takes first before kind to match the argument order used at the call sites shown, such as
     * the nested construction in kind 9. The super call passes 1, the arity of the callback.
     */
    public DispatchLambda(Object first, int kind, Object second) {
        super(1);
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Shortcut for the animation-frame branch (kind 24): it captures the listener and pairs it
     * with the default converter, so callers need not pass either the kind or a converter.
     */
    public DispatchLambda(ValueListener target) {
        super(1);
        this.kind = 24;
        this.first = target;
        this.second = Converters.DEFAULT;
    }

    @Override
    public final Object invoke(Object arg) {
        // Each branch returns core.Unit.INSTANCE when it only has side effects. The other branches
        // return something the caller keeps: a disposal object, a font result, a string or a draw
        // registration.
        switch (this.kind) {
            case 0:
                {
                    pointer.PointerChange change = (pointer.PointerChange) arg;
                    long id = change.id;
                    PointerTarget target = (PointerTarget) this.second;
                    // The state holder decides whether this pointer id belongs to the captured
                    // target. Only then is the change consumed, so changes for other ids reach
                    // later handlers untouched.
                    if (((StateHolder) this.first).shouldConsume(id, target)) {
                        change.consume();
                    }
                    return core.Unit.INSTANCE;
                }
            case 1:
                {
                    menu.MenuBuilder builder = (menu.MenuBuilder) arg;
                    SelectionManager manager = (SelectionManager) this.first;
                    // A mask transformation (for example a password field) disables cut and copy
                    // even when text is selected, so hidden characters cannot leave the field
                    // through the clipboard.
                    boolean masked = manager.visualTransformation instanceof input.MaskTransformation;
                    boolean collapsed = text.TextRanges.isCollapsed(manager.currentValue().selection);
                    boolean hasSelection = !collapsed;
                    MutableValue editable = manager.editable;
                    // Cut needs three conditions together: a non-collapsed selection, an editable
                    // field and no mask. Copy, two lines down, drops the editable condition.
                    boolean canCut = hasSelection && (Boolean) editable.getValue() && !masked;
                    menu.MenuState menuState = (menu.MenuState) this.second;
                    // The items are added in the order cut, copy, paste, select all. Each gets a
                    // MenuAction holding the menu state, the manager and its own index from 0 to
                    // 3, so the action knows which operation it runs.
                    menu.MenuBuilder.addItem(builder, new labels.MenuLabel(1), canCut, new MenuAction(menuState, manager, 0));
                    boolean canCopy = hasSelection && !masked;
                    menu.MenuBuilder.addItem(builder, new labels.MenuLabel(2), canCopy, new MenuAction(menuState, manager, 1));
                    boolean canPaste;
                    // Paste is enabled only when the field is editable, a clipboard is present and
                    // its primary clip declares a text MIME type. A missing clipboard or a null
                    // description both give false instead of an exception.
                    if ((Boolean) editable.getValue()) {
                        platform.Clipboard clipboard = manager.clipboard;
                        if (clipboard != null) {
                            // Reaches through the platform clipboard wrapper to the Android
                            // ClipboardManager, so the check uses only the clip description and
                            // does not read the clip contents while the menu is being built.
                            ClipDescription primaryClipDescription = ((platform.AndroidClipboard) clipboard).clipboardManager.getPrimaryClipDescription();
                            canPaste = primaryClipDescription != null ? primaryClipDescription.hasMimeType("text/*") : false;
                        } else {
                            canPaste = false;
                        }
                    } else {
                        canPaste = false;
                    }
                    menu.MenuBuilder.addItem(builder, new labels.MenuLabel(3), canPaste, new MenuAction(menuState, manager, 2));
                    // Select-all is offered unless the selection already covers the whole text.
                    boolean canSelectAll = text.TextRanges.length(manager.currentValue().selection) != manager.currentValue().annotatedString.text.length();
                    menu.MenuBuilder.addItem(builder, new labels.MenuLabel(4), canSelectAll, new MenuAction(menuState, manager, 3));
                    return core.Unit.INSTANCE;
                }
            case 2:
                {
                    // Throws if the effect scope argument is null, which is what the parameter
                    // name in the message refers to.
                    jvm.Checks.checkNotNullParameter("$this$DisposableEffect", (runtime.DisposableEffectScope) arg);
                    activity.ResultLauncher launcher = (activity.ResultLauncher) this.second;
                    permissions.MultiplePermissionsState state = (permissions.MultiplePermissionsState) this.first;
                    // Stores the launcher on the shared permissions state so later permission
                    // requests go through it. The returned restorer is handed back as the effect's
                    // disposal object, to run when the effect leaves.
                    state.launcher = launcher;
                    return new app.ui.content.WindowFlagRestorer(0, state);
                }
            case 3:
                {
                    Map map = (Map) arg;
                    jvm.Checks.checkNotNullParameter("permissionsResult", map);
                    permissions.MultiplePermissionsState state = (permissions.MultiplePermissionsState) this.first;
                    state.getClass();
                    // For each permission in the result map, searches the state's permission list
                    // linearly for the first entry with an equal name. The do/while ends with
                    // match set to null once the iterator runs out.
                    for (String permission : (Set<String>) map.keySet()) {
                        Iterator iterator = state.permissions.iterator();
                        Object match;
                        do {
                            if (!iterator.hasNext()) {
                                match = null;
                                break;
                            }
                            match = iterator.next();
                        } while (!jvm.Checks.areEqual(((permissions.PermissionState) match).permission, permission));
                        permissions.PermissionState permissionState = (permissions.PermissionState) match;
                        // Only entries that are found and have a non-null result are refreshed.
                        // Unknown permissions and null results are skipped silently, yet still
                        // reach the callback below, which always gets the full map.
                        if (permissionState != null && (Boolean) map.get(permission) != null) {
                            permissionState.refreshStatus();
                        }
                    }
                    ((functions.Callback1) this.second).invoke(map);
                    return core.Unit.INSTANCE;
                }
            case 4:
                {
                    // Unboxing the Boolean makes a null result fail here, before the permission
                    // status is refreshed or the callback runs.
                    Boolean granted = (Boolean) arg;
                    granted.booleanValue();
                    ((permissions.PermissionState) this.first).refreshStatus();
                    ((functions.Callback1) this.second).invoke(granted);
                    return core.Unit.INSTANCE;
                }
            case 5:
                // Wraps the captured view and callback in a view observer and returns it inside a
                // restorer, which becomes the disposal result. The argument is not used.
                return new app.ui.content.WindowFlagRestorer(1, new material.ViewObserver((View) this.first, (functions.Callback) this.second));
            case 6:
                {
                    node.ContentDrawScope scope = (node.ContentDrawScope) arg;
                    // Asks the captured provider for the current label size, packed into one long.
                    // A width of 0 or less means there is no label, so the content is drawn
                    // without a clip.
                    long packedSize = ((geometry.Size) ((functions.Callback) this.first).invoke()).packed;
                    float labelWidth = geometry.Size.width(packedSize);
                    if (labelWidth > 0.0F) {
                        float inset = scope.toPx(Spacing.INSET);
                        unit.LayoutDirection layoutDirection = scope.getLayoutDirection();
                        float startOffset = scope.toPx(((layout.Insets) this.second).startPadding(layoutDirection)) - inset;
                        float factor = 2;
                        // Example: with an inset of 4px, a label width of 100 and a start padding
                        // of 16px, startOffset is 12 and right is 4*2+112 = 120. In the default
                        // direction, left is max(12,0) = 12, so the clip spans x 12..120.
                        float right = inset * factor + (labelWidth + startOffset);
                        unit.LayoutDirection currentDirection = scope.getLayoutDirection();
                        int[] directionMap = SwitchMaps.$SwitchMap$unit$LayoutDirection;
                        int directionCase = directionMap[currentDirection.ordinal()];
                        drawscope.CanvasDrawScope canvasScope = scope.canvasScope;
                        float left;
                        // For the layout direction that maps to case 1, both edges are mirrored
                        // against the canvas width. With width 300, left becomes 300-120 = 180 and
                        // right becomes 300-12 = 288, so the clip keeps its width and sits on the
                        // far side.
                        switch (directionCase) {
                            case 1:
                                left = geometry.Size.width(canvasScope.getSize()) - right;
                                break;
                            default:
                                left = ranges.Ranges.coerceAtLeast(startOffset, 0.0F);
                                break;
                        }
                        switch (directionMap[scope.getLayoutDirection().ordinal()]) {
                            case 1:
                                right = geometry.Size.width(canvasScope.getSize()) - ranges.Ranges.coerceAtLeast(startOffset, 0.0F);
                                break;
                            default:
                                break;
                        }
                        float labelHeight = geometry.Size.height(packedSize);
                        // The clip is centred vertically on y = 0 and spans the label height. A
                        // label 20 tall gives top -10 and bottom 10.
                        float top = -labelHeight / factor;
                        float bottom = labelHeight / factor;
                        DrawContext drawContext = canvasScope.drawContext;
                        long previousSize = drawContext.getSize();
                        // Saving before clipping and restoring in finally confines the clip to
                        // this content draw, even if drawContent throws. The size is also put back
                        // to the value captured before the clip.
                        drawContext.getCanvas().save();
                        try {
                            ((DrawContext) ((StateHolder) drawContext.transform).delegate).getCanvas().clipRect(left, top, right, bottom, 0);
                            scope.drawContent();
                        } finally {
                            drawContext.getCanvas().restore();
                            drawContext.setSize(previousSize);
                        }
                    } else {
                        scope.drawContent();
                    }
                    return core.Unit.INSTANCE;
                }
            case 7:
                // Only the resume event does anything. On resume, each present listener gets the
                // current state first and is then registered, so the stored value is right before
                // any change callback arrives.
                if ((androidx.lifecycle.Lifecycle.Event) arg == androidx.lifecycle.Lifecycle.Event.ON_RESUME) {
                    accessibility.AccessibilityStateListener listener = (accessibility.AccessibilityStateListener) this.first;
                    listener.getClass();
                    AccessibilityManager accessibilityManager = (AccessibilityManager) this.second;
                    Boolean enabled = accessibilityManager.isEnabled();
                    listener.enabledState.setValue(enabled);
                    accessibilityManager.addAccessibilityStateChangeListener(listener);
                    accessibility.TouchExplorationListener touchListener = listener.touchExplorationListener;
                    if (touchListener != null) {
                        // Touch-exploration tracking is optional: when the listener has no touch
                        // listener, that state is neither read nor registered.
                        Boolean touchEnabled = accessibilityManager.isTouchExplorationEnabled();
                        touchListener.state.setValue(touchEnabled);
                        accessibilityManager.addTouchExplorationStateChangeListener(touchListener);
                    }
                    // The services listener is registered only on API 33 and higher, and only when
                    // one exists. On older releases its state is left as it was.
                    if (Build.VERSION.SDK_INT >= 33) {
                        accessibility.ServicesListener servicesListener = listener.servicesListener;
                        if (servicesListener != null) {
                            boolean servicesEnabled = accessibility.AccessibilityStateListener.isServiceEnabled(accessibilityManager);
                            servicesListener.state.setValue(servicesEnabled);
                            accessibility.ServiceStateApi.addListener(accessibilityManager, listeners.Adapters.toServicesListener(servicesListener));
                        }
                    }
                }
                return core.Unit.INSTANCE;
            case 8:
                {
                    drawscope.DrawScope scope = (drawscope.DrawScope) arg;
                    // Reads the color when drawing rather than when the lambda is built, so color
                    // changes reach each new draw pass without building a new outline.
                    long color = ((graphics.ColorProvider) this.second).color();
                    graphics.Outlines.drawOutline(scope, (graphics.Outline) this.first, color);
                    return core.Unit.INSTANCE;
                }
            case 9:
                {
                    draw.CacheScope cacheScope = (draw.CacheScope) arg;
                    long size = cacheScope.drawParams.getSize();
                    unit.LayoutDirection layoutDirection = cacheScope.drawParams.getLayoutDirection();
                    // Builds the outline once per cache pass from the current size and layout
                    // direction, then registers a kind-8 lambda that draws that same outline
                    // behind the content on every draw until the cache is invalidated.
                    graphics.Outline outline = ((graphics.Shape) this.first).createOutline(size, layoutDirection, cacheScope);
                    DispatchLambda drawOutline = new DispatchLambda(outline, 8, (ColorSource) (graphics.ColorProvider) this.second);
                    return cacheScope.onDrawBehind(new runtime.IndexedLambda(3, drawOutline));
                }
            case 10:
                {
                    functions.Callback1 callback1 = (functions.Callback1) arg;
                    font.FontResolver resolver = (font.FontResolver) this.first;
                    resolver.platformLoader.getClass();
                    font.TypefaceRequest request = (font.TypefaceRequest) this.second;
                    font.FontFamily requestedFamily = request.fontFamily;
                    StateHolder adapter = resolver.typefaceAdapter;
                    adapter.getClass();
                    font.FontFamily family = request.fontFamily;
                    // A null family counts as the default family. Default families go through
                    // createDefault, generic families through createNamed, and any other family
                    // leaves result null, which ends in the exception below.
                    boolean isDefault = family == null ? true : family instanceof font.DefaultFontFamily;
                    typeface.PlatformTypefaces platformTypefaces = (typeface.PlatformTypefaces) adapter.delegate;
                    int style = request.fontStyle;
                    font.FontWeight weight = request.fontWeight;
                    font.TypefaceResult result;
                    resolve: {
                        Typeface loaded;
                        if (isDefault) {
                            loaded = platformTypefaces.createDefault(weight, style);
                        } else {
                            if (!(family instanceof font.GenericFontFamily)) {
                                result = null;
                                break resolve;
                            }
                            loaded = platformTypefaces.createNamed((font.GenericFontFamily) family, weight, style);
                        }
                        // The true flag is set for every typeface loaded through these two
                        // platform paths.
                        result = new font.TypefaceResult(loaded, true);
                    }
                    if (result == null) {
                        throw new IllegalStateException("Could not load font");
                    }
                    return result;
                }
            case 11:
                {
                    font.TypefaceResult result = (font.TypefaceResult) arg;
                    support.CompositeHolder holder = (support.CompositeHolder) this.first;
                    typeface.PlatformTypefaces lock = (typeface.PlatformTypefaces) holder.typefaces;
                    font.TypefaceRequest request = (font.TypefaceRequest) this.second;
                    // Locks on the platform typeface object so that put and remove on the shared
                    // cache do not interleave with other threads using the same holder.
                    synchronized (lock) {
                        // Cacheable results are stored under the request. Non-cacheable ones
                        // remove any earlier entry for the same request, so a stale result is not
                        // served again.
                        if (result.isCacheable()) {
                            ((cache.TypefaceCache) holder.cache).put(request, result);
                        } else {
                            ((cache.TypefaceCache) holder.cache).remove(request);
                        }
                    }
                    return core.Unit.INSTANCE;
                }
            case 12:
                {
                    runtime.FrameClock clock = (runtime.FrameClock) this.first;
                    Object lock = clock.lock;
                    runtime.FrameAwaiter awaiter = (runtime.FrameAwaiter) this.second;
                    // Under the clock's lock, removes this awaiter and, once none remain, resets
                    // the has-awaiters flag to 0. Doing both under one lock keeps the flag
                    // consistent with the list.
                    synchronized (lock) {
                        clock.awaiters.remove(awaiter);
                        if (clock.awaiters.isEmpty()) {
                            clock.hasAwaiters.set(0);
                        }
                    }
                    return core.Unit.INSTANCE;
                }
            case 13:
                {
                    runtime.Latch latch = (runtime.Latch) this.first;
                    Object lock = latch.lock;
                    coroutines.PendingContinuation continuation = (coroutines.PendingContinuation) this.second;
                    // Drops this waiting continuation from the latch, under the latch's lock, so
                    // that opening the latch later does not resume it.
                    synchronized (lock) {
                        latch.awaiters.remove(continuation);
                    }
                    return core.Unit.INSTANCE;
                }
            case 14:
                {
                    Throwable cause = (Throwable) arg;
                    Recomposer recomposer = (Recomposer) this.first;
                    Object lock = recomposer.stateLock;
                    Throwable closeCause = (Throwable) this.second;
                    synchronized (lock) {
                        // With no close cause, the recorded close cause becomes null whatever the
                        // argument. Otherwise a non-null argument that is not a cancellation is
                        // attached to the close cause as a suppressed exception.
                        if (closeCause != null) {
                            if (cause != null) {
                                if (cause instanceof CancellationException) {
                                    cause = null;
                                }
                                if (cause != null) {
                                    util.Helpers.addSuppressed(closeCause, cause);
                                }
                            }
                        } else {
                            closeCause = null;
                        }
                        // The cause is stored and the state set to ShutDown inside the same lock,
                        // so readers holding the state lock never see ShutDown without its
                        // matching cause.
                        recomposer.closeCause = closeCause;
                        flow.StateFlowImpl stateFlow = recomposer.state;
                        stateFlow.getClass();
                        stateFlow.setValue(RecomposerState.ShutDown);
                    }
                    return core.Unit.INSTANCE;
                }
            case 15:
                {
                    ((runtime.ValueHolder) this.first).set(arg);
                    callbacks.Listener listener = (callbacks.Listener) this.second;
                    if (listener != null) {
                        listener.onValue(arg);
                    }
                    return core.Unit.INSTANCE;
                }
            case 16:
                {
                    input.EditCommand command = (input.EditCommand) arg;
                    // Marks the captured command with " > " by identity comparison. Every other
                    // line gets three spaces, so the lines of a printed list stay aligned.
                    String marker = (input.EditCommand) this.first == command ? " > " : "   ";
                    StringBuilder builder = new StringBuilder().append(marker);
                    ((support.CompositeHolder) this.second).getClass();
                    String description;
                    if (command instanceof input.CommitTextCommand) {
                        StringBuilder details = new StringBuilder("CommitTextCommand(text.length=");
                        input.CommitTextCommand commit = (input.CommitTextCommand) command;
                        // Text commands report only the text length and the cursor position, not
                        // the text itself, so the log does not contain typed content. Example:
                        // committing "abc" at cursor 1 gives "CommitTextCommand(text.length=3,
                        // newCursorPosition=1)".
                        description = StringHelper.finish(details.append(commit.annotatedString.text.length()).append(", newCursorPosition="), commit.newCursorPosition, ')');
                    } else if (command instanceof input.SetComposingTextCommand) {
                        StringBuilder details = new StringBuilder("SetComposingTextCommand(text.length=");
                        input.SetComposingTextCommand composing = (input.SetComposingTextCommand) command;
                        description = StringHelper.finish(details.append(composing.annotatedString.text.length()).append(", newCursorPosition="), composing.newCursorPosition, ')');
                    } else if (command instanceof input.SetRegionCommand) {
                        description = command.toString();
                    } else if (command instanceof input.DeleteTextCommand) {
                        description = command.toString();
                    } else if (command instanceof input.DeleteCodePointsCommand) {
                        description = command.toString();
                    } else if (command instanceof input.SetSelectionCommand) {
                        description = command.toString();
                    } else if (command instanceof input.FinishComposingTextCommand) {
                        ((input.FinishComposingTextCommand) command).getClass();
                        description = "FinishComposingTextCommand()";
                    } else if (command instanceof input.DeleteAllCommand) {
                        ((input.DeleteAllCommand) command).getClass();
                        description = "DeleteAllCommand()";
                    } else {
                        // Any other command type is logged by its simple class name. An anonymous
                        // class has no simple name, so the fixed placeholder is used.
                        String simpleName = jvm.Reflection.getKotlinClass(command.getClass()).getSimpleName();
                        description = "Unknown EditCommand: ".concat(simpleName == null ? "{anonymous EditCommand}" : simpleName);
                    }
                    return builder.append(description).toString();
                }
            case 17:
                {
                    // The incoming modifier comes first and the captured one is appended with
                    // then, so the captured modifier applies after it, and the combined chain
                    // replaces the node's modifier.
                    modifier.Modifier combined = ((modifier.Modifier) arg).then((modifier.Modifier) this.second);
                    ((node.LayoutNode) this.first).setModifier(combined);
                    return core.Unit.INSTANCE;
                }
            case 18:
                {
                    runtime.DisposableEffectScope disposableEffectScope = (runtime.DisposableEffectScope) arg;
                    popup.PopupLayout popupLayout = (popup.PopupLayout) this.first;
                    // Sets the new position provider and recomputes the position at once, so the
                    // popup moves in this same pass.
                    popupLayout.setPositionProvider((popup.PositionProvider) this.second);
                    popupLayout.refreshPosition();
                    return new popup.PopupDisposer();
                }
            case 19:
                {
                    placement.PlacementScope placementScope = (placement.PlacementScope) arg;
                    float zIndex = ((modifier.ZIndexNode) this.second).zIndex;
                    placementScope.getClass();
                    // Places at the packed origin (0,0) plus the placeable's apparent offset,
                    // using the captured node's z-index. The scope prepares the placeable first.
                    long origin = util.Helpers.pack(0, 0);
                    placement.Placeable placeable = (placement.Placeable) this.first;
                    placement.PlacementScope.prepare(placementScope, placeable);
                    placeable.placeAt(unit.IntOffsets.plus(origin, placeable.apparentOffset), zIndex, null);
                    return core.Unit.INSTANCE;
                }
            case 20:
                // Places through the layer block read from the node at placement time, so a block
                // replaced on the node takes effect the next time placement runs.
                placement.PlacementScope.placeWithLayer((placement.PlacementScope) arg, (placement.Placeable) this.first, ((graphics.LayerModifierNode) this.second).layerBlock);
                return core.Unit.INSTANCE;
            case 21:
                {
                    placement.PlacementScope placementScope = (placement.PlacementScope) arg;
                    effects.LayerBlock layerBlock = ((graphics.ShapeModifierNode) this.second).layerBlock;
                    placement.PlacementScope.placeWithLayer(placementScope, (placement.Placeable) this.first, layerBlock);
                    return core.Unit.INSTANCE;
                }
            case 22:
                ((handler.HandlerDispatcher) this.first).handler.removeCallbacks((Runnable) this.second);
                return core.Unit.INSTANCE;
            case 23:
                {
                    runtime.DisposableEffectScope disposableEffectScope = (runtime.DisposableEffectScope) arg;
                    animation.AnimationGroup group = (animation.AnimationGroup) this.first;
                    vectors.MutableVector animations = group.animations;
                    animation.ChildAnimation child = (animation.ChildAnimation) this.second;
                    // Adds the child and marks the group as running. The returned result holds the
                    // group, the child and index 0 so it can undo this later.
                    animations.add(child);
                    group.running.setValue(Boolean.TRUE);
                    return new animation.DisposableResult(group, 0, child);
                }
            case 24:
                {
                    animation.AnimationFrame frame = (animation.AnimationFrame) arg;
                    Object value = frame.state.getValue();
                    // Turns the frame's vector back into a value with the captured converter and
                    // passes it to the listener together with the frame state's value.
                    Object converted = ((ValueConverter) this.second).convertFromVector.invoke(frame.vector);
                    ((functions.Function2) this.first).invoke(value, converted);
                    return core.Unit.INSTANCE;
                }
            case 25:
                {
                    runtime.DisposableEffectScope disposableEffectScope = (runtime.DisposableEffectScope) arg;
                    animation.TransitionJob job = new animation.TransitionJob((animation.Transition) this.second, null);
                    // Launches the transition job in the captured scope. The result returned does
                    // no work when disposed.
                    coroutines.CoroutineLauncher.launch((coroutines.CoroutineScope) this.first, null, 4, job, 1);
                    return new animation.NoOpResult();
                }
            case 26:
                {
                    runtime.DisposableEffectScope disposableEffectScope = (runtime.DisposableEffectScope) arg;
                    animation.Transition parent = (animation.Transition) this.first;
                    snapshots.StateList transitions = parent.transitions;
                    animation.Transition child = (animation.Transition) this.second;
                    // Registers the child transition with its parent. The result, with index 1,
                    // carries both so that disposing the effect can remove the child.
                    transitions.add(child);
                    return new animation.DisposableResult(parent, 1, child);
                }
            case 27:
                {
                    runtime.DisposableEffectScope disposableEffectScope = (runtime.DisposableEffectScope) arg;
                    // Adds nothing when the effect starts. Only the result, with index 2, keeps
                    // the transition and deferred animation for disposal.
                    return new animation.DisposableResult((animation.Transition) this.first, 2, (animation.DeferredAnimation) this.second);
                }
            case 28:
                {
                    runtime.DisposableEffectScope disposableEffectScope = (runtime.DisposableEffectScope) arg;
                    animation.Transition parent = (animation.Transition) this.first;
                    snapshots.StateList animations = parent.animations;
                    animation.TransitionAnimation animationEntry = (animation.TransitionAnimation) this.second;
                    // Adds the animation to the parent's list. Index 3 tells the result which kind
                    // of registration it holds.
                    animations.add(animationEntry);
                    return new animation.DisposableResult(parent, 3, animationEntry);
                }
            default:
                {
                    node.ContentDrawScope scope = (node.ContentDrawScope) arg;
                    // The content is drawn first and the path afterwards, so the path appears on
                    // top of the content.
                    scope.drawContent();
                    drawscope.DrawScope.drawPath(scope, ((graphics.PathOutline) this.first).path, (graphics.Brush) this.second, 0.0F, null, 60);
                    return core.Unit.INSTANCE;
                }
        }
    }
}
