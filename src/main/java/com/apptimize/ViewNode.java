/*
 * Mirrors one Android view as a node in a tree of ServiceCallbacks, holding the view only weakly
 * so that a collected view makes most operations return early or yield empty results. Its Result
 * is resolved from the parent node's Result plus a description of this view. A change of Result
 * makes each child recompute, forwards each result's server id, keeps the result's actions for
 * resume and bind, and posts a pass that writes the overrides onto the view. start and pause
 * rebuild the children from the live view, and toJson serializes the view, its attributes with
 * overrides substituted, and the children recursively. The isUpdating flag and runningKeys set
 * make registerMethod return early while overrides are being applied or the same binding is
 * already being handled.
 */
package com.apptimize;

import lombok.SneakyThrows;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single view of the hierarchy, held through a WeakReference. The node keeps its child nodes,
 * the result resolved from its parent's result, and the attribute values overridden on the view.
 */
public class ViewNode implements ServiceCallbacks {
  /* PACKAGE */ final static String TAG = ViewNode.class.getSimpleName();
  /**
   * Filled once at class load by loadStrings; every lookup below indexes into it.
   */
  private final static String[] strings = loadStrings();
  /* PACKAGE */ final AttributeCollector attributes;
  /* PACKAGE */ Map<ViewBinding<?, ?, ?>, Object> overrides;
  /* PACKAGE */ boolean isUpdating;
  private final ViewNodeFactory factory;
  private final UiExecutor uiExecutor;
  private final ControllerForwarder actionRegistry;
  private final WeakReference<View> viewRef;
  /**
   * Set by unbind; afterwards setState(Node, Integer) keeps the old parent and index, and collect
   * skips this node unless called recursively.
   */
  private boolean unbound = false;
  /* PACKAGE */ Result currentState;
  private Integer lastVersion = null;
  private Node parent;
  private Integer index;
  private List<ServiceCallbacks> children;
  /**
   * Actions of the current Result, replaced on each applied change.
   */
  private List<JsonModel> pendingActions = new ArrayList<>();
  /**
   * Bindings whose registerMethod call is still in progress, so a nested call for the same binding
   * returns at once.
   */
  private Set<ViewBinding<?, ?, ?>> runningKeys = new HashSet<>();

  /**
   * Takes its attribute collector, UI executor and action registry from the factory; the tally
   * counts constructions only while the factory's debug flag is set.
   */
  public ViewNode(final View view, final Node parent, final Integer index, final ViewNodeFactory factory) {
    if (ViewNodeFactory.debugEnabled) {
      Tally.count++;
    }
    this.viewRef = new WeakReference<>(view);
    this.parent = parent;
    this.index = index;
    this.overrides = new HashMap<>();
    this.factory = factory;
    this.attributes = factory.getAttributeCollector();
    this.uiExecutor = factory.getUiExecutor();
    this.actionRegistry = factory.getActionRegistry();
    this.children = new ArrayList<>();
    // Starting empty means the first Result that carries anything counts as a change in
    // setState(Result).
    this.currentState = Result.empty();
  }

  @Override
  public void start() {
    // The recompute reaches the existing children (when the Result changes) before they are
    // replaced by nodes built from the view's current children.
    stop();
    this.children = this.collectChildren();
  }

  @Override
  public void setState(final Node parent, final Integer index) {
    // Once unbound the node keeps its old position but still recomputes its Result against that
    // parent.
    if (!this.unbound) {
      this.parent = parent;
      this.index = index;
    }
    stop();
  }

  @Override
  public void unbind() {
    this.unbound = true;
  }

  /**
   * Resolves this view's description against the parent's current Result, with a resolver over the
   * live view and its overrides, so each level's Result depends on every ancestor's.
   */
  private Result computeState() {
    final View view = viewRef.get();
    if (view == null) {
      return Result.empty();
    }
    return this.parent.getResult().resolve(describeView(view), new ViewValueResolver(this.attributes, view, this.overrides));
  }

  @Override
  public void stop() {
    // Recomputes and applies the Result; setState(Result) then cascades the same call to the
    // children.
    this.setState(this.computeState());
  }

  private void setState(final Result toApply) {
    // The update is skipped only when both the current and the new Result are empty, so going from
    // non-empty to empty still propagates.
    if (!this.currentState.isEmpty() || !toApply.isEmpty()) {
      RemoteLogger.logData(strings[20] + index + strings[19] + this.currentState.getResults().size(), viewRef.get());
      // The new state is stored before the children stop, since each child's computeState resolves
      // against this node's getResult.
      this.currentState = toApply;
      for (final ServiceCallbacks child : this.children) {
        child.stop();
      }
      for (final JsonRecord clientResult : this.currentState.getResults()) {
        RemoteLogger.logData(strings[21], clientResult);
        // Server ids are forwarded on every applied change, including when the same results are
        // applied again.
        this.actionRegistry.forwardLong(clientResult.getServerId());
      }
      this.pendingActions = this.currentState.getActions();
      // The override pass is queued on the view and runs after the children have already
      // recomputed.
      attachListeners();
      this.lastVersion = toApply.getVersion();
    }
  }

  @Override
  public JSONObject toJson() {
    return this.buildJson();
  }

  /**
   * Creates nodes for the direct children of this view that the factory accepts.
   */
  protected List<ServiceCallbacks> collectChildren() {
    final List<ServiceCallbacks> generatedChildren = new ArrayList<>();
    final View view = viewRef.get();
    if (null == view) {
      return generatedChildren;
    }

    if (view instanceof ViewGroup) {
      final ViewGroup group = (ViewGroup) view;
      final int numberChildren = ((ViewGroup) view).getChildCount();
      for (int i = 0; i < numberChildren; ++i) {
        // Rejected children get no node, but accepted ones keep their position in the ViewGroup as
        // index; e.g. with child 1 rejected, nodes get indices 0 and 2.
        if (!this.factory.canCreate(group.getChildAt(i))) {
          continue;
        }
        generatedChildren.add(this.factory.create(group.getChildAt(i), this, i));
      }
    }

    return generatedChildren;
  }

  @Override
  public void pause() {
    // Swaps in nodes built from the view's current children, then walks the old nodes so that any
    // not found among the new subtree re-applies its overrides.
    final List<ServiceCallbacks> liveChildren = this.collectChildren();
    final List<ServiceCallbacks> deadChildren = this.children;
    this.children = liveChildren;

    // nodes still present below the new children
    final Set<Node> liveNodes = new HashSet<>();
    // Gathers every node below the new children; this node itself is not added.
    this.collectAll(liveNodes);
    for (final ServiceCallbacks dead : deadChildren) {
      // Passing false means an old node that was unbound is skipped along with its subtree.
      dead.collect(false, liveNodes);
    }
  }

  @Override
  public void collectAll(final Set<Node> nodes) {
    // Depth-first: each child is added before its own descendants.
    for (final ServiceCallbacks child : this.children) {
      nodes.add(child);
      child.collectAll(nodes);
    }
  }

  @SneakyThrows
  private JSONObject buildJson() {
    // The executor's read-thread check runs before the view is touched.
    uiExecutor.checkReadThread();
    final View view = this.viewRef.get();
    // If we are trying to build JSON for a view that went away, don't crash.
    if (view == null) {
      return new JSONObject();
    }

    final JSONObject result = buildViewJson(view);
    final JSONArray childrenOfNode = new JSONArray();
    final JSONArray attributes = this.attributes.collect(view);
    // replace the attribute values with the overridden ones where present
    bindAttributes(view, attributes);

    // An empty attribute list is only logged with the view's class name; the JSON is still built.
    if (0 == attributes.length()) {
      ApptimizeLogger.verboseForced(TAG, strings[22] + view.getClass().getName());
    }

    // Each child serializes through its own toJson, so one call builds the whole subtree.
    for (final Node child : this.children) {
      childrenOfNode.put(child.toJson());
    }

    result.put(strings[23], childrenOfNode);
    result.put(strings[24], attributes);

    return result;
  }

  @SneakyThrows
  private void bindAttributes(final View view, final JSONArray attributes) {
    // Each record's name field selects the binding, and a separate value field receives the
    // override if present, else the record's collected value.
    for (int i = 0; i < attributes.length(); ++i) {
      final JSONObject thisAttribute = attributes.getJSONObject(i);
      final ViewBinding<?, ?, ?> binding = this.attributes.findBinding(view, thisAttribute.getString(strings[14]));
      final Object value;
      // containsKey rather than a null check on get, so an override stored as null still replaces
      // the collected value.
      if (this.overrides.containsKey(binding)) {
        value = this.overrides.get(binding);
      } else {
        value = thisAttribute.get(strings[13]);
      }
      thisAttribute.put(strings[15], value);
    }
  }

  @Override
  public Result getResult() {
    return currentState;
  }

  /**
   * Returns the parent's entries followed by the entry describing this view.
   */
  @Override
  public List<PropertyMap> getEntries() {
    final View view = viewRef.get();
    if (null == view) {
      return new ArrayList<>();
    }

    // The parent's list is appended to in place, so this relies on the parent returning a list the
    // caller may modify; the result runs from the outermost ancestor down to this view.
    final List<PropertyMap> parental = parent.getEntries();
    parental.add(describeView(view));
    return parental;
  }

  protected PropertyMap describeView(final View view) {
    // The view's class and its index under the parent; the same description feeds both
    // computeState and getEntries.
    return AttributeLookup.create(view.getClass(), strings[26], index);
  }

  @SneakyThrows
  private JSONObject buildViewJson(final View view) {
    // getLeft and getTop are parent-relative, and this offset is added to both.
    final Point position = ListFlags.offsetOf(view);

    final JSONObject viewJson = new JSONObject();
    // The view's toString is included only while the environment flag is set.
    if (Environment.includeViewStrings) {
      viewJson.put(strings[0], JSONObject.quote(view.toString()));
    }

    viewJson.put(strings[9], view.getLeft() + position.x);
    viewJson.put(strings[7], view.getClass().getName());
    viewJson.put(strings[8], PropertyMap.toJsonArray(getEntries()));
    viewJson.put(strings[1], getClickableActions(view));
    viewJson.put(strings[10], createDetails(view));
    viewJson.put(strings[2], view.getWidth());
    viewJson.put(strings[4], view.getTop() + position.y);
    viewJson.put(strings[5], view.getHeight());
    viewJson.put(strings[6], ListFlags.flagsOf(view));
    if (view instanceof ViewGroup) {
      viewJson.put(strings[3], ViewGroupInfo.describe((ViewGroup) view));
    }

    return viewJson;
  }

  private JSONObject createDetails(final View view) {
    // ViewDetails is itself a JSONObject built from this node and the view.
    return new ViewDetails(this, view);
  }

  protected JSONArray getClickableActions(final View view) {
    JSONArray result = new JSONArray();
    // Non-clickable views get an empty array, so the field is always present.
    if (view.isClickable()) {
      result.put(strings[11]);
    }
    return result;
  }

  /**
   * Re-applies the overrides of this view unless it is contained in {@code liveNodes}, then passes
   * the call on to the children. Does nothing once unbound, unless {@code recursive} is set.
   */
  @Override
  public void collect(final boolean recursive, final Set<Node> liveNodes) {
    if (this.unbound && !recursive) {
      return;
    } else if (!liveNodes.contains(this)) {
      this.clearBindings();
    }

    // Children are always called with recursive false, so an unbound descendant skips itself and
    // its subtree even when this call was recursive.
    for (final Node child : this.children) {
      child.collect(false, liveNodes);
    }
  }

  private void clearBindings() {
    // An empty exclusion set means every override is considered.
    this.applyBindings(Collections.<ViewBinding>emptySet());
  }

  // Writes every override that is not in the given collection and differs from the view's value.
  private void applyBindings(final Collection<ViewBinding> excludedBindings) {
    uiExecutor.checkWriteThread();
    final View view = viewRef.get();
    if (null == view) {
      return;
    }
    // The previous flag is saved and restored in finally, so a nested call does not clear
    // isUpdating for its caller and an exception still restores it.
    boolean previousState = isUpdating;
    isUpdating = true;
    try {
      for (final Map.Entry<ViewBinding<?, ?, ?>, Object> bindingEntry : this.overrides.entrySet()) {
        final ViewBinding<?, ?, ?> binding = bindingEntry.getKey();
        final boolean isExcluded = excludedBindings.contains(binding);
        if (isExcluded) {
          continue;
        }
        // a value that cannot be read or compared is applied anyway
        boolean shouldApply = true;
        try {
          // An override that JsonMapper.matches against the view's current value is not written
          // again.
          if (JsonMapper.matches(binding.readFromView(view), bindingEntry.getValue())) {
            shouldApply = false;
          }
        } catch (final BindingException bindingException) {
          ApptimizeLogger.warningWithThrowable(TAG, strings[17] + binding.getName(), bindingException);
        } catch (final JSONException jsonMapperException) {
          ApptimizeLogger.warningWithThrowable(TAG, strings[16] + binding.getName(), jsonMapperException);
        }
        if (shouldApply) {
          // The write runs later through the executor, so binding and value are captured in locals
          // for the Runnable; isUpdating may already be restored by then.
          final ViewBinding copyOfBinding = binding;
          final Object copyOfValue = bindingEntry.getValue();
          uiExecutor.runOnView(view, new Runnable() {
            @Override
            public void run() {
              copyOfBinding.writeToView(view, copyOfValue);
            }
          });
        }
      }
    } finally {
      isUpdating = previousState;
    }
  }

  private void applyBinding(final ViewBinding binding) {
    // Throws off the main thread; a binding without an override or a collected view returns
    // without writing.
    if (!Storage.isMainThread()) {
      throw new IllegalStateException(strings[18]);
    }
    if (!this.overrides.containsKey(binding)) {
      return;
    }
    final View view = viewRef.get();
    if (null == view) {
      return;
    }
    uiExecutor.execute(new Runnable() {
      @Override
      public void run() {
        // overrides.get runs when the Runnable executes, so the value written is the one present
        // then, not at scheduling time.
        binding.writeToView(view, overrides.get(binding));
      }
    });
  }

  private void attachListeners() {
    final View view = viewRef.get();
    if (null == view) {
      return;
    }
    uiExecutor.postToView(view, new Runnable() {
      @Override
      public void run() {
        // The posted pass re-reads the weak reference, so a view collected in between is skipped.
        applyBindings(Collections.<ViewBinding>emptySet());
      }
    });
  }

  @Override
  public void registerMethod(final ViewBinding binding, final Method method) {
    if (this.isUpdating || this.runningKeys.contains(binding)) {
      return;
    }
    // The binding is removed in finally, so an exception from the hook or the recompute does not
    // leave it blocked.
    try {
      this.runningKeys.add(binding);

      if (Environment.methodHooksEnabled) {
        MethodHooks.apply(binding, method);
      }

      // The override is written back first, then stop recomputes the Result.
      applyBinding(binding);
      stop();
    } finally {
      this.runningKeys.remove(binding);
    }
  }

  protected WeakReference<View> getViewRef() {
    return viewRef;
  }

  @Override
  public void resume() {
    // Forwards by name the pending actions whose type equals one table entry; bind does the same
    // with another entry.
    for (final JsonModel actionField : this.pendingActions) {
      if (actionField.getType().equals(strings[12])) {
        this.actionRegistry.forwardName(actionField.getName());
      }
    }
  }

  @Override
  public void bind() {
    // Since pendingActions is replaced on each applied change, this acts on the latest applied
    // Result's actions.
    for (final JsonModel actionField : this.pendingActions) {
      if (actionField.getType().equals(strings[25])) {
        this.actionRegistry.forwardName(actionField.getName());
      }
    }
  }

  // Decodes the obfuscated string table.
  private static String[] loadStrings() {
    final String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", ""
    };
    // Each entry is decoded on its own, so the result matches the encoded table in length and
    // order.
    final String[] decoded = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++) {
      decoded[i] = decode(encoded[i]);
    }
    return decoded;
  }

  /**
   * XORs each character with a key that cycles every five positions; e.g. position 6 gives 6 % 5 =
   * 1, so key 44. Applying it twice restores the input, and interning shares equal results.
   */
  private static String decode(final String encoded) {
    final char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      final int key;
      switch (i % 5) {
        case 0:
          key = 126;
          break;
        case 1:
          key = 44;
          break;
        case 2:
          key = 65;
          break;
        case 3:
          key = 3;
          break;
        default:
          key = 12;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
