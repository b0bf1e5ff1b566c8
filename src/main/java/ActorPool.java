/**
 * Holds four active and eight pending panel slots. releaseAll stops and resets the current game
 * model and drops its cursor target, then returns each non-null active panel to the shared panel
 * cache.
 */
public final class ActorPool {
    public Panel active[];
    public Panel pending[] = null;
    public int count;

    public ActorPool() {
        active = null;
        pending = new Panel[8];
        active = new Panel[4];
    }


    public static void releaseAll(ActorPool pool) {
    	Model model = ((MainState)hrcc.context.state).game.model;
        Model.stop(model);
        Model.reset(model);
        model.cursor.target = null;
        releaseRange(pool.active, 4, pool);
    }

    public static void releaseRange(Panel[] range, int count, ActorPool unused) {
        for (int i = 0; i < count; i++) {
            if (range[i] != null) {
                MainState state = (MainState)hrcc.context.state;
                PanelFactory.release(range[i], state.game.panelCache);
                // Nulling the slot means a repeated release skips this panel instead of returning
                // it twice.
                range[i] = null;
            }
        }
    }
}
