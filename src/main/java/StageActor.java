/**
 * Switches key matching, alternate keys, scene creation, event routing and disposal on its type
 * byte. Every input path acts only while scene.state is 3, so createScene must run before input
 * arrives. Accepted input is reported as a code through ByteLayoutEngine.setStatus. Type 6, and
 * any type outside 0 to 6, saves slider settings at construction and restores them when code 6
 * arrives.
 */
public final class StageActor extends ScriptNode {
    public Scene scene;
    public Slider slider;
    public ModalInputHandler handler;
    public ScriptNode overlay;
    public ByteBlock name;
    public ByteBlock title;
    public int savedPosition;
    public int savedValue;
    public byte type;
    public short primaryKey;
    public short altKey;
    public int auxValue;
    public int kind;

    public StageActor(ModalInputHandler handler, Slider slider, int nodeId, ByteBlock path, short primaryKeyCode, short altKeyCode, int variant) {
        super(22);
        this.type = (byte) variant;
        ByteLayoutEngine.initState(handler, slider, nodeId, this);
        // Stores a new ByteBlock built from path, and the two key codes that type 1 matching
        // compares against.
        this.name = new ByteBlock(path);
        this.primaryKey = primaryKeyCode;
        this.altKey = altKeyCode;
    }

    public StageActor(ModalInputHandler handler, Slider slider, ByteBlock source, int variant) {
        super(22);
        this.type = (byte) variant;
        // Uses node id 6 and passes the source block to startWithCopy instead of calling
        // initState.
        ByteLayoutEngine.startWithCopy(handler, slider, 6, source, this);
    }

    public StageActor(ModalInputHandler handler, Slider slider, int nodeId, int variant) {
        super(22);
        this.type = (byte) variant;
        switch (variant) {
            case 0:
                ByteLayoutEngine.initState(handler, slider, nodeId, this);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                ByteLayoutEngine.initState(handler, slider, nodeId, this);
                break;
            case 6:
                ByteLayoutEngine.initState(handler, slider, nodeId, this);
                // Type 6 records the slider position twice. When that position is 0, the slider is
                // moved to the smaller of clampLimit and savedValue.
                this.savedPosition = slider.getPosition();
                this.savedValue = slider.getPosition();
                if (this.savedPosition == 0) {
                    int limit = slider.clampLimit();
                    int value = this.savedValue;
                    if (value < limit) {
                        limit = value;
                    }
                    slider.seek(limit);
                    break;
                }
                break;
            default:
                ByteLayoutEngine.initState(handler, slider, nodeId, this);
                // Types outside 0 to 6 require the slider to be a PuzzleBoard, or the cast throws.
                // Its palette size is kept so tryAlt can restore it.
                this.savedValue = ByteLayoutEngine.getPaletteSize((PuzzleBoard) slider);
                break;
        }
    }

    public StageActor(ModalInputHandler handler, Slider slider, int nodeId, ByteBlock titleText, ByteBlock nameText, int variant) {
        super(22);
        this.type = (byte) variant;
        ByteLayoutEngine.initState(handler, slider, nodeId, this);
        this.title = new ByteBlock(titleText);
        this.name = new ByteBlock(nameText);
        // Only the title copy is upper-cased; the name keeps its case.
        ByteLayoutEngine.toUpperCaseBytes(this.title);
    }

    public final ByteBlock getName() {
        // Every type returns the same name field.
        switch (this.type) {
            default:
                return this.name;
            case 1:
                return this.name;
            case 2:
                return this.name;
        }
    }

    public final void dispose() {
        switch (this.type) {
            default:
                if (this.scene != null) {
                    this.scene.reset();
                }
                break;
            case 2:
                // Type 2 releases and clears its overlay before resetting the scene; a null scene
                // is skipped.
                if (this.overlay != null) {
                    ByteLayoutEngine.releaseNode(this.overlay);
                    this.overlay = null;
                }
                if (this.scene != null) {
                    this.scene.reset();
                }
                break;
        }
    }

    public final boolean matches(int code) {
        // Type 1 accepts only its two stored key codes and type 0 a fixed set of codes; all other
        // types return false.
        if (this.type != 1) {
            if (this.type != 0) {
                return false;
            }
            int handled = 0;
            if (this.scene.state == 3 && (code == 65 || code >= 13 && code <= 19 || code >= 31 && code <= 33 || code == 45 || code == 46 || code == 56)) {
                ByteLayoutEngine.setStatus(code, this);
                handled = 1;
            }
            return handled != 0;
        }
        int handled = 0;
        if (this.scene.state == 3 && (code == this.primaryKey || code == this.altKey)) {
            ByteLayoutEngine.setStatus(code, this);
            handled = 1;
        }
        return handled != 0;
    }

    public final boolean tryAlt(int code) {
        switch (this.type) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
                return false;
            case 2: {
                int handled = 0;
                if (this.scene.state == 3 && code == 5) {
                    // Kinds 1, 8, 9, 12 and 13 each have their own status, and every other kind
                    // falls back to 67.
                    int status;
                    if (this.kind == 1) {
                        status = 66;
                    } else if (this.kind == 13) {
                        status = 72;
                    } else if (this.kind == 12) {
                        status = 21;
                    } else if (this.kind == 9) {
                        status = 20;
                    } else if (this.kind == 8) {
                        status = 71;
                    } else {
                        status = 67;
                    }
                    ByteLayoutEngine.setStatus(status, this);
                    handled = 1;
                }
                return handled != 0;
            }
            case 6: {
                int handled = 0;
                if (this.scene.state == 3) {
                    if (code == 5) {
                        ByteLayoutEngine.setStatus(73, this);
                        handled = 1;
                    } else if (code == 6) {
                        // Code 6 undoes slider changes by restoring the position and value saved
                        // in the constructor.
                        this.slider.seek(this.savedPosition);
                        this.slider.setValue(this.savedValue);
                        ByteLayoutEngine.setStatus(64, this);
                        handled = 1;
                    }
                }
                return handled != 0;
            }
            default: {
                int handled = 0;
                if (this.scene.state == 3) {
                    if (code == 5) {
                        ByteLayoutEngine.setStatus(48, this);
                    } else if (code == 6) {
                        // Restores the palette size recorded at construction.
                        ByteLayoutEngine.readSection(this.savedValue, (PuzzleBoard) this.slider);
                        ByteLayoutEngine.setStatus(47, this);
                    }
                    // This branch consumes any code while the state is 3, though only codes 5 and
                    // 6 set a status.
                    handled = 1;
                }
                return handled != 0;
            }
        }
    }

    public final void createScene() {
        switch (this.type) {
            case 0:
                this.scene = new Scene(this, this.handler.pendingNode, 0);
                return;
            case 1:
                this.scene = new Scene(this, this.handler.pendingNode, 6);
                return;
            case 2:
                // Type 2 passes one of two numeric settings, depending on whether kind is 8. Types
                // 3 and 4, and those outside 0 to 6, share the default scene built with the slider
                // and 7.
                this.scene = new Scene(this, this.handler.pendingNode, this.kind == 8 ? 1310760 : 1212453, 5);
                return;
            case 5:
                this.scene = new Scene(this, this.handler.pendingNode, 3);
                return;
            case 6:
                this.scene = new Scene(this, this.handler.pendingNode, this.slider, 4);
                return;
            default:
                this.scene = new Scene(this, this.handler.pendingNode, this.slider, 7);
        }
    }

    private boolean handleSelectEvent(ScriptNode source, int event, int code) {
        int handled = 0;
        // Event 1 is taken only when code equals kind plus 100. For example, kind 9 with code 109
        // sets status 20, kind 12 sets 21, and any other kind sets 0.
        if (this.scene.state == 3 && event == 1 && code == this.kind + 100) {
            ByteLayoutEngine.setStatus(this.kind == 12 ? 21 : this.kind == 9 ? 20 : 0, this);
            handled = 1;
        }
        // The inherited handler runs only when the event was not taken here.
        if (handled == 0 && !super.handleEvent(source, event, code)) {
            return false;
        }
        return true;
    }

    private boolean handleListEvent(ScriptNode source, int event, int code) {
        int handled = 0;
        ListBox listBox = this.scene.listBox;
        // The list box, when present, gets the first chance at the event.
        if (listBox != null && listBox.dispatchEvent(source, event, code)) {
            handled = 1;
        }
        if (handled == 0 && !super.handleEvent(source, event, code)) {
            return false;
        }
        return true;
    }

    private boolean handleDefaultEvent(ScriptNode source, int event, int code) {
        // For events -121 to -119, codes 3 and 4 go to handleAction. The inherited handler is
        // called afterwards in every case.
        if (event == -121 || event == -120 || event == -119) {
            if (code == 3 || code == 4) {
                ByteLayoutEngine.handleAction(code, event, this.scene);
            }
        }
        return super.handleEvent(source, event, code);
    }

    private boolean handleKeyPress(ScriptNode source, int event, int code) {
        if (event == -121 || event == -120 || event == -119) {
            // Works like handleDefaultEvent, but for codes 1 and 2.
            if (code == 1 || code == 2) {
                ByteLayoutEngine.handleAction(code, event, this.scene);
            }
        }
        return super.handleEvent(source, event, code);
    }

    public final boolean handleEvent(ScriptNode source, int event, int code) {
        // Types 0, 3, 4 and 5 use only the inherited handler. Type 1 routes to the list box, type
        // 2 to select handling, type 6 to codes 1 and 2, and all others to codes 3 and 4.
        switch (this.type) {
            default:
                return this.handleDefaultEvent(source, event, code);
            case 0:
            case 3:
            case 4:
            case 5:
                return super.handleEvent(source, event, code);
            case 1:
                return this.handleListEvent(source, event, code);
            case 2:
                return this.handleSelectEvent(source, event, code);
            case 6:
                return this.handleKeyPress(source, event, code);
        }
    }
}
