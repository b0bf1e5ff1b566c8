/*
 * Static helpers over Node objects whose slots hold typed arrays (slot 0 as short[] or int[],
 * slots 1, 3 and 5 as int[]), plus bit-field setters, byte-text helpers, a screen option handler,
 * a command dispatcher and a text line breaker. The typed getters and setters are thin wrappers
 * over readShorts0, readInts0, readInts3 and their write counterparts, so a node must carry arrays
 * of the right type and length in those slots or a cast or index exception is thrown. onOption and
 * handleCommand read settings through currentContext().root slots and record tables, then hand the
 * Text they build to the screen. layoutText reads text and metrics from tag slots 5 and 4 and
 * writes its results into slots 6 and 7 and into shorts 9 and 10 of slot 0.
 */
import java.util.Vector;

public final class ByteLayoutEngine
{
	/**
	 * Parent links for isInChain: the byte at index p is the pointer followed from p, and -1 ends
	 * a chain.
	 */
	public static byte[] buffer;
	public static Vector pending;
	/**
	 * Receives the launch flag and URL before openLink is called in handleCommand's -30/-31 case.
	 */
	public static hrcc app;
	public static Object lock;
	public static Node activeNode;
	public static boolean enabled = true;
	public static boolean paused;
	public static Session context;
	public static Node current;
	public static int[] levels;
	public static Rect clipRegions;
	public static Store cache;
	public static hrcc canvas;
	public static int[] counts;


	public static void setRect(short left, short top, short right, short bottom, Rect rect)
	{
		rect.left = left;
		rect.top = top;
		rect.right = right;
		rect.bottom = bottom;
	}

	public static Node entryAt(int index, Table table)
	{
		return table.entries[index];
	}

	// Bit-field extraction helper
	private static int extractBits(int value, int mask, int shift)
	{
		return (value & mask) >>> shift;
	}

	// Follows the parent links kept in buffer from childPtr until parentPtr or the end marker -1
	public static boolean isInChain(byte childPtr, byte parentPtr)
	{
		// Returns true at once when childPtr equals parentPtr; the -1 test runs before -1 could be
		// used as an index. With buffer {-1, 0, 1}, isInChain(2, 0) visits 2, 1, 0 and returns
		// true, while isInChain(2, 5) reaches -1 and returns false.
		for (byte ptr = childPtr; ptr != parentPtr; ptr = buffer[ptr])
		{
			if (ptr == -1)
			{
				return false;
			}
		}
		return true;
	}

	// Sets every entry of the array to null
	public static void clearNodes(Node[] nodes)
	{
		for (int i = 0; i < nodes.length; i++)
		{
			nodes[i] = null;
		}
	}

	public static int getShort1AsByte(Node node)
	{
		// The cast keeps the low eight bits of short 1 with their sign, so 0x01FF reads as -1.
		return (byte) readShorts0(1, node);
	}

	public static int getShort1LowByte(Node node)
	{
		return (byte) readShorts0(1, node);
	}

	// Asset Key Resolvers (MG_CATURI_ / MG_BUYURI_)
	public static Text catalogUriKey(Text key, Node node)
	{
		Text prefix = toText("MG_CATURI_");
		// append copies key's bytes onto the new prefix Text, so the result is MG_CATURI_ followed
		// by the key.
		return append(key.bytes, prefix);
	}

	public static void setInt2(int value, Node node)
	{
		writeInts0(2, value, node);
	}

	public static void setShort13(short value, Node node)
	{
		writeShorts0(13, value, node);
	}

	private static boolean hasShort1(Node node)
	{
		return readShorts0(1, node) != 0;
	}

	public static Text buyUriKey(Text key, Node node)
	{
		Text prefix = toText("MG_BUYURI_");
		return append(key.bytes, prefix);
	}

	public static boolean hasShort0(Node node)
	{
		if (0 == readShorts0(0, node))
		{
			return false;
		}
		return true;
	}

	public static boolean hasFlag(int property, Node node)
	{
		// property is a mask tested against int 3 of slot 0; any shared set bit counts, so mask 6
		// matches a stored 4.
		if ((readInts0(3, node) & property) != 0)
		{
			return true;
		}
		return false;
	}

	public static boolean hasLowBit(Cursor state)
	{
		if ((getStatus(state) & 1) != 0)
		{
			return true;
		}
		return false;
	}
	public static boolean actionAccepts(int keyCode, Screen peripheral)
	{
		// A screen with no action accepts no key.
		if (peripheral.action != null && peripheral.action.accepts(keyCode))
		{
			return true;
		}
		return false;
	}

	public static void initAction(Screen logic, Entity entity, int timer, Action controller)
	{
		controller.screen = logic;
		controller.entity = entity;
		controller.delay = timer;
		// tick restarts at zero so the delay is counted afresh each time the action is set up.
		controller.tick = 0;
	}

	private static short[] pairOf(short half0, short half1)
	{
		short[] array = new short[2];
		array[0] = half0;
		array[1] = half1;
		return array;
	}

	public static short withBit8(short compressed, boolean enabled)
	{
		if (enabled)
		{
			// Setting ORs in 256 (bit 8); clearing ANDs with 65279, every bit but bit 8, so 0x0300
			// becomes 0x0200.
			return (short) (compressed | 256);
		}
		return (short) (compressed & 65279);
	}

	public static short withBit9(short compressed, boolean enabled)
	{
		if (enabled)
		{
			// Same pattern for bit 9: 512 sets it and 65023 clears it, so 0x0300 becomes 0x0100.
			return (short) (compressed | 512);
		}
		return (short) (compressed & 65023);
	}

	public static void prepareEntry(Table table, int ptr, int depth)
	{
		setEntry(table, ptr, 1);
		setEntryFlag(depth, false, table);
	}
	public static short getShort3(Node node)
	{
		return readShorts0(3, node);
	}

	public static int getTable3First(Node node)
	{
		return readInts3(0, node);
	}

	public static short getShort2(Node node)
	{
		return readShorts0(2, node);
	}

	public static short getShort4(Node node)
	{
		return readShorts0(4, node);
	}

	public static short getShort0(Node node)
	{
		return readShorts0(0, node);
	}

	public static int getTable3Second(Node node)
	{
		return readInts3(1, node);
	}

	public static int getInt2(Node node)
	{
		return readInts0(2, node);
	}

	public static short getShort1(Node node)
	{
		return readShorts0(1, node);
	}

	// Returns a copy of the text with the bytes appended
	public static Text appendCopy(byte[] src, Text text)
	{
		Text out = new Text(text.bytes);
		append(src, out);
		return out;
	}

	public static boolean isTypeSix(Record tag)
	{
		if (tag.type == 6)
		{
			return true;
		}

		return false;
	}

	public static void applyValue(int alignment, Setting column)
	{
		applyValueTo(alignment, column.value);
	}

	public static int halfCount(Player map)
	{
		// The + binds tighter than the shift, so this is the count halved and rounded up: 5 gives
		// 3, 4 gives 2.
		return map.count() + 1 >> 1;
	}
	private static boolean isUnset(Entity game)
	{
		// Any negative slot counts as unset.
		if (game.slot < 0)
		{
			return true;
		}
		return false;
	}

	public static void initCursor(Node state, int type, Cursor wrapper)
	{
		wrapper.target = state;
		wrapper.kind = type;
		wrapper.start = 0;
		wrapper.count = 0;
	}

	public static Text toText(String s)
	{
		// String.getBytes uses the platform default charset, so non-ASCII text depends on it; the
		// bytes are copied into a fresh Text through appendRange.
		byte[] bytes = s.getBytes();

		Text text = new Text();
		appendRange(bytes, 0, bytes.length, text);
		return text;
	}

	// Primitive Bitmask Element Assignments
	public static short withBits0to1(short state, int value)
	{
		// Each setter clears its field with the inverted mask and ORs in the shifted value; value
		// is not masked, so a value wider than the field spills into higher bits.
		// withBits2to5(0x00FF, 5) clears mask 60 to get 0xC3, then ORs 20 to give 0xD7.
		return (short) (state & ~3 | value << 0);
	}

	public static short withBits2to5(short state, int value)
	{
		return (short) (state & ~60 | value << 2);
	}

	public static short withBits6to7(short state, int value)
	{
		return (short) (state & ~192 | value << 6);
	}

	public static void writeInts0(int index, int value, Node node)
	{
		((int[]) node.slots[0])[index] = value;
	}

	public static void writeInts1(int index, int value, Node node)
	{
		((int[]) node.slots[1])[index] = value;
	}

	public static void writeInts3(int index, int value, Node node)
	{
		((int[]) node.slots[3])[index] = value;
	}

	public static void writeShorts0(int index, short value, Node node)
	{
		((short[]) node.slots[0])[index] = value;
	}


	// Reads two bytes as a big-endian short
	private static short readShort(Node node)
	{
		// Java evaluates the left operand first, so the first byte read becomes the high byte;
		// masking the second with 255 stops its sign filling the high bits. Bytes 0x12 and 0x80
		// give 0x1280.
		return (short) (readByte(node) << 8 | readByte(node) & 255);
	}
	public static void setShort0ToOne(Node node)
	{
		writeShorts0(0, (short) 1, node);
	}

	public static void writeInts5(int index, int value, Node node)
	{
		((int[]) node.slots[5])[index] = value;
	}

	// Length up to the first zero byte
	public static int terminatedLength(byte[] bytes)
	{
		// The array must contain a zero byte or the scan runs past the end and throws; {65, 66, 0}
		// gives 2.
		int i;
		for (i = 0; bytes[i] != 0; i++)
		{
		}
		return i;
	}

	// Slot getters
	public static int readInts3(int index, Node node)
	{
		return ((int[]) node.slots[3])[index];
	}

	public static short readShorts0(int index, Node node)
	{
		return ((short[]) node.slots[0])[index];
	}

	public static int readInts0(int index, Node node)
	{
		return ((int[]) node.slots[0])[index];
	}

	public static int readInts5(int index, Node node)
	{
		return ((int[]) node.slots[5])[index];
	}

	public static int readInts1(int index, Node node)
	{
		return ((int[]) node.slots[1])[index];
	}
	// Reacts to the option chosen on a screen, then refreshes the screen
	public static void onOption(int type, Screen game)
	{
		// refreshScreen after the switch runs for every type, including types no case matches.
		switch (type)
		{
			case 7:
			{
				// Mode 0 takes its strings from the owner's record, mode 3 treats the entity as a
				// Player with score rules, and other modes pick from game.messages.
				byte mode = game.mode;
				if (mode != 0)
				{
					if (mode != 3)
					{
						Entity entity = game.entity;
						boolean hasResult = entity.hasResult();
						boolean finished = entity.isFinished();
						int messageIndex;
						// finished outranks hasResult: index 2 when finished, 0 when only a result
						// exists, else 1; whenever there is a result the amount is appended on its
						// own line.
						if (finished)
						{
							messageIndex = 2;
						}
						else if (hasResult)
						{
							messageIndex = 0;
						}
						else
						{
							messageIndex = 1;
						}
						Text message = new Text(game.messages[messageIndex]);
						if (hasResult)
						{
							Text amount = formatNumber(entity.amount);
							append(toText("\n").bytes, message);
							append(amount.bytes, message);
						}
						if (finished)
						{
							presentAlternate(message, game);
						}
						else if (hasResult)
						{
							presentHighlighted(message, game);
						}
						else
						{
							presentPlain(message, game);
						}
					}
					else
					{
						Player player = (Player) game.entity;
						boolean settled = isSettled(player);
						boolean hasResult = player.hasResult();
						boolean finished = player.isFinished();
						boolean hasPending = player.pending > 0;
						Node first = player.group.item(0);
						// A first-item score above 21 with the false flag marks the over-limit
						// case; the true-flag scores of the first item and the target are compared
						// to detect a tie.
						boolean overLimit = score(false, first) > 21;
						int firstScore = score(true, first);
						Node target = player.target;
						boolean targetComplete = isComplete(target);
						int targetScore = score(true, target);
						int messageIndex;
						// Pending outranks all (7); a result gives 5 when finished, else 0; a
						// settled player gives 6 if the target is complete, 4 if over the limit,
						// else 1; otherwise a tie gives 3 and anything else 2.
						if (hasPending)
						{
							messageIndex = 7;
						}
						else if (hasResult)
						{
							if (finished)
							{
								messageIndex = 5;
							}
							else
							{
								messageIndex = 0;
							}
						}
						else if (settled)
						{
							if (targetComplete)
							{
								messageIndex = 6;
							}
							else if (overLimit)
							{
								messageIndex = 4;
							}
							else
							{
								messageIndex = 1;
							}
						}
						else if (targetScore == firstScore)
						{
							messageIndex = 3;
						}
						else
						{
							messageIndex = 2;
						}
						Text message = new Text(game.messages[messageIndex]);
						if (hasResult)
						{
							Text amount = formatNumber(player.amount);
							append(toText("\n").bytes, message);
							append(amount.bytes, message);
						}
						if (finished)
						{
							presentAlternate(message, game);
						}
						else if (hasResult)
						{
							presentHighlighted(message, game);
						}
						else if (settled && !hasPending)
						{
							presentPlain(message, game);
						}
						else
						{
							// When the player is unsettled or still has pending items, the message
							// goes to a new Action with delay 5 stored on the screen instead of
							// being shown at once.
							Action action = new Action(game, game.entity, message, 5);
							game.action = action;
							action.start();
						}
					}
				}
				else
				{
					Entity entity = game.entity;
					boolean hasResult = entity.hasResult();
					boolean finished = entity.isFinished();
					Text message = new Text();
					if (hasResult)
					{
						int textIndex;
						// Owner record entry 40 is used when finished and 41 otherwise; entry 39
						// is used when there is no result.
						if (finished)
						{
							textIndex = 40;
						}
						else
						{
							textIndex = 41;
						}
						append(((Text) valueAt(textIndex, (Record) game.owner.slots[1])).bytes, message);
						Text amount = formatNumber(entity.amount);
						append(toText("\n").bytes, message);
						append(amount.bytes, message);
					}
					else
					{
						append(((Text) valueAt(39, (Record) game.owner.slots[1])).bytes, message);
					}
					if (finished)
					{
						presentAlternate(message, game);
					}
					else if (hasResult)
					{
						presentHighlighted(message, game);
					}
					else
					{
						presentPlain(message, game);
					}
				}
				break;
			}
			case 9:
				game.showNotice(69);
				break;
			case 1:
			{
				int setting = readInts0(0, (Node) currentContext().root.slots[13]);
				// Setting 1 always proceeds and setting 0 proceeds only while the entity is not
				// idle; any other value, or 0 with an idle entity, shows notice 72.
				if (setting != 1 && (setting != 0 || game.entity.isIdle()))
				{
					game.showNotice(72);
					break;
				}
				byte channelId = game.mode;
				// Title and content entries depend on mode: 2 and 60 from the owner record for
				// mode 0, 1 and 50 for mode 3, and 4 and 42 for other modes, both taken from the
				// source record.
				if (channelId != 0)
				{
					if (channelId != 3)
					{
						Record configData = (Record) game.source.slots[1];
						Text title = (Text) valueAt(4, configData);
						Text content = (Text) valueAt(42, configData);
						showMessage(13, content, title, game);
					}
					else
					{
						Record configData = (Record) game.source.slots[1];
						Text title = (Text) valueAt(1, configData);
						Text content = (Text) valueAt(50, configData);
						showMessage(13, content, title, game);
					}
				}
				else
				{
					Record configData = (Record) game.owner.slots[1];
					Text title = (Text) valueAt(2, configData);
					Text content = (Text) valueAt(60, configData);
					showMessage(13, content, title, game);
				}
				break;
			}
			case 2:
			{
				Entity entity = game.entity;
				// An entity that is not ready continues only while the setting in root slot 5 is
				// enabled; otherwise notice 66 is shown.
				if (!(entity.isReady()))
				{
					if (!(isEnabled((Setting) currentContext().root.slots[5])))
					{
						game.showNotice(66);
						break;
					}
				}
				int idRaise = 32;
				int idCall;
				int channelIdVoice = 1;
				// Non-special entities use entry 33 plus level minus one (level 3 gives 35) on
				// channel 1 and clear flag 4; special ones use 9/10 on channel 3 when the setting
				// is enabled, otherwise 7/8 on channel 2 and clear flag 2.
				if (!(isSpecial(entity)))
				{
					idCall = 33 + entity.level() - 1;
					setFlag(4, false, (Node) currentContext().root.slots[8]);
				}
				else if (isEnabled((Setting) currentContext().root.slots[5]))
				{
					idRaise = 9;
					idCall = 10;
					channelIdVoice = 3;
				}
				else
				{
					idRaise = 7;
					idCall = 8;
					channelIdVoice = 2;
					setFlag(2, false, (Node) currentContext().root.slots[8]);
				}
				Text title = (Text) valueAt(idRaise, (Record) game.slots[3]);
				Text content = (Text) valueAt(idCall, (Record) game.slots[3]);
				game.textId = idCall;
				showMessage(channelIdVoice, title, content, game);
				break;
			}
			case 3:
				// A choice of -1 shows notice 71; otherwise the content entry is 27 plus the
				// choice, so choice 2 uses entry 29.
				if (game.entity.choice != -1)
				{
					int textId = game.entity.choice;
					Text title = (Text) valueAt(26, (Record) game.slots[3]);
					textId = 27 + textId;
					Text content = (Text) valueAt(textId, (Record) game.slots[3]);
					game.textId = textId;
					setFlag(5, false, (Node) currentContext().root.slots[8]);
					showMessage(8, title, content, game);
				}
				else
				{
					game.showNotice(71);
				}
				break;
		}
		refreshScreen(game);
	}

	// Handles a command id; returns whether it was consumed
	private static boolean handleCommand(int event, Node context)
	{
		// Three stages run in turn: event -65, then the navigation switch, then the session
		// switch; each later stage runs only while success is still false, and false is returned
		// only when no stage matches.
		boolean success = true;
		Node customState = (Node) context.slots[0];
		if (event == -65)
		{
			Node selector = (Node) context.slots[0];
			Node child = selectedChild(selector);
			int state = 0;
			if (child != null)
			{
				if (hasFlag(4, child))
				{
					state = 1;
				}
			}
			// -65 acts only when the selected child has flag 4; its kind (44, 45, 43 or other) and
			// whether it has an extra pick the node id attached to the selector, so kind 45 with
			// an extra attaches node 40.
			if (state != 0)
			{
				int menuType = kindOf(child);
				boolean hasSub = ((Screen) child).entity.hasExtra();
				int ref;
				if (menuType == 44)
				{
					if (hasSub)
					{
						ref = 25;
					}
					else
					{
						ref = 23;
					}
				}
				else if (menuType == 45)
				{
					if (hasSub)
					{
						ref = 40;
					}
					else
					{
						ref = 39;
					}
				}
				else if (menuType == 43)
				{
					if (hasSub)
					{
						ref = 59;
					}
					else
					{
						ref = 57;
					}
				}
				else if (hasSub)
				{
					ref = 51;
				}
				else
				{
					ref = 50;
				}
				attach(findById(ref, context), selector);
			}
			if (state != 0)
			{
				// The selector's selection after the attach is then linked into context slot 1.
				link(selectedChild(customState), (Node) context.slots[1]);
			}
			success = true;
		}
		else
		{
			success = false;
		}

		if (!success)
		{
			success = true;
			Node selector = (Node) context.slots[0];
			switch (event)
			{
				case -70:
					dismiss(context);
					break;

				case -69:
				{
					// The list ends at 0, which stops the loop; each id that resolves to a node is
					// attached in order before the selection is linked.
					int[] ids = new int[6];
					ids[0] = -13;
					ids[1] = -14;
					ids[2] = -12;
					ids[3] = -2;
					ids[4] = -11;
					ids[5] = 0;
					for (int index = 0; ids[index] != 0; index++)
					{
						Node child = findById(ids[index], context);
						if (child != null)
						{
							attach(child, (Node) context.slots[0]);
						}
					}
					link(selectedChild((Node) context.slots[0]), (Node) context.slots[1]);
					break;
				}

				case -68:
					setMode(0, selector);
					open(findById(-13, context), context);
					break;

				case -67:
				{
					Node child = selectedChild((Node) context.slots[0]);
					if (child != null)
					{
						link(child, (Node) context.slots[1]);
					}
					break;
				}

				case -61:
					dismiss(context);
					break;

				case -47:
					setMode(0, selector);
					break;

				case -31: /* FALL THROUGH */
				case -30:
				{
					// Both commands build the buy key from the active entry's slot 2 text; -31
					// also appends the catalog key before resolving.
					Node who = activeEntry();

					sync();
					Text texts = (Text) who.slots[2];
					Text uri = new Text(buyUriKey(texts, who));
					if (event == -31)
					{
						appendTo(catalogUriKey((Text) who.slots[2], who), uri);
					}
					sync();

					Text resolved = resolve(uri);
					Text eq = toText("NULL");
					boolean launched = false;

					// A value equal to NULL or starting with a zero byte gives no URL; a launch is
					// tried only when Browser-Launch-Enabled resolves to exactly 1.
					if (textEquals(eq, resolved))
					{
						launched = false;
					}
					else
					{
						if (resolved.bytes[0] != 0)
						{
							hrcc midlet = app;
							int start0 = 0;
							int len0 = terminatedLength(resolved.bytes);
							String url = toJavaString(resolved, start0, len0);

							launched = false;
							Text launchSetting = resolve(toText("Browser-Launch-Enabled"));
							int start1 = 0;
							int len1 = terminatedLength(launchSetting.bytes);
							String launchFlag = toJavaString(launchSetting, start1, len1);
							if (launchFlag != null && launchFlag.equals("1"))
							{
								// Any Throwable from openLink leaves launched false, which
								// triggers the -68 fallback below.
								try
								{
									midlet.launchRequested = true;
									midlet.launchUrl = url;
									openLink(midlet);
									launched = true;
								}
								catch (Throwable ext)
								{
									launched = false;
								}
							}
						}
					}
					if (!launched)
					{
						// -68 resets the selector mode and opens node -13, so a failed launch
						// lands there.
						dispatch(-68, context);
					}
					break;
				}
				case 7:
					setMode(20, selector);
					dispatch(-61, context);
					break;

				case 29:
					setMode(0, selector);
					open(findById(4, context), context);
					break;

				case 55:
					setMode(0, selector);
					open(findById(6, context), context);
					break;

				case 63:
					setMode(0, selector);
					open(findById(3, context), context);
					break;

				default:
					// Any other id is looked up as a node id; an id with no node is left for the
					// session switch below.
					Node child = findById(event, context);
					if (child != null)
					{
						open(child, context);
					}
					else
					{
						success = false;
					}
			}
		}

		if (!success)
		{
			// -59, -58 and -57 store 2, 1 and 0 in the first int of root slot 13, the value
			// onOption's case 1 reads; -49 and -48 clear and set the toggle.
			Session gameState = currentContext();
			Node uiContext = (Node) currentContext().root.slots[13];
			success = true;

			switch (event)
			{
				case -66:
					gameState.reset();
					dispatch(-61, context);
					break;
				case -64:
					// -64 resets slots 0 and 1 of the settings node and marks the menu node under
					// context slot 1 dirty when one is present.
					Node state = settingsNode();
					resetSlot(0, state);
					resetSlot(1, state);
					Node menuNode = (Node) ((Node) context.slots[1]).slots[1];
					if (menuNode != null)
					{
						menuNode.markDirty(1);
					}
					break;
				case -60:
					saveState(gameState);
				break;
				case -59:
					writeInts0(0, 2, uiContext);
					break;
				case -58:
					writeInts0(0, 1, uiContext);
					break;
				case -57:
					writeInts0(0, 0, uiContext);
					break;
				case -49:
					setToggle(false, uiContext);
					break;
				case -48:
					setToggle(true, uiContext);
					break;
				default:
					success = false;
			}
		}
		return success;
	}

	/**
	 * Measures the node's text. Without wrapping it trims trailing spaces and
	 * stores the single line width; with a maximum width it computes the line
	 * breaks and stores the line table, the line widths and the resulting size.
	 */
	public static void layoutText(Node tag)
	{
		// Short 5 of slot 0 selects the mode: zero measures a single line, nonzero wraps to the
		// width in short 4.
		if (readShorts0(5, tag) == 0)
		{
			writeShorts0(9, (short) 1, tag);
			Text text = (Text) tag.slots[5];
			int len = readInts3(0, tag);
			// With no text the stored length becomes 0; text without metrics in slot 4 returns
			// with the old length and no width.
			if (text == null || (Node) tag.slots[4] == null)
			{
				if (text != null)
				{
					return;
				}
				writeInts3(0, 0, tag);
				return;
			}
			// Unless short 6 is set, trailing bytes 32 and 29 are cut from the length in int 0 of
			// slot 3, so "ab  " with length 4 stores 2.
			if (readShorts0(6, tag) == 0)
			{
				while (len > 0)
				{
					if (text.bytes[len - 1] != 32)
					{
						if (text.bytes[len - 1] != 29)
						{
							break;
						}
					}
					len -= 1;
				}
				writeInts3(0, len, tag);
			}
			short[] tagData = new short[1];
			short extracted = (short) textWidth(text, 0, len, true, (Node) tag.slots[4]);
			tagData[0] = extracted;
			tag.slots[7] = tagData;
			return;
		}
		short maxWidth = getShort4(tag);
		Node metrics = (Node) tag.slots[4];
		// A zero maximum width or missing metrics leaves every output slot as it was.
		if (maxWidth == 0)
		{
			return;
		}
		if (metrics == null)
		{
			return;
		}
		// breakData holds the line records in slot 1, three ints per line, with the end at 3n+1
		// and the width at 3n+2.
		Node breakData = new Node(192, 192, 60);
		Text textNode = (Text) tag.slots[5];
		short lineCount = 1;
		// breakLevel ranks the best break on the line: 4 none, 3 a class-32 character, 2 between
		// class 4 and class 2, 1 a space-class character, 0 forced; each rule fires only when
		// breakLevel is at least its rank, so a weaker break never replaces a stronger one. accum
		// counts trailing characters dropped at the cut.
		int breakLevel = 4;
		short breakPos = -1;
		int lineWidth = 0;
		int breakWidth = 0;
		int extraSkip = 0;
		short accum = 0;
		ensureLines(breakData, 2);
		setLineStart(breakData, 0, 0);
		short cursor = 0;
		// Bytes are read one ahead, so the text must end with a zero byte; an empty text still
		// yields one empty line, as lineCount 2 gives one final line.
		byte current = textNode.bytes[0];
		byte peekChar = current;
		int peekClass = charClass(current);
		if (current == 0)
		{
			setLineEnd(breakData, 0, 0);
			setLineStart(breakData, 1, 1);
			lineCount = 2;
		}
		while (peekChar != 0)
		{
			byte currentChar = peekChar;
			int currentClass = peekClass;
			byte nextChar = textNode.bytes[cursor + 1];
			peekChar = nextChar;
			peekClass = charClass(nextChar);

			// Does the character still fit on the current line
			boolean fitsInMargin = true;
			int measure = lineWidth + charWidth(currentChar, lineWidth == 0, true, metrics);
			// A character that exactly reaches maxWidth fits only when the next character is of
			// class 8.
			if (measure > maxWidth)
			{
				fitsInMargin = false;
			}
			else if (measure == maxWidth)
			{
				if ((peekClass & 8) != 0)
				{
					fitsInMargin = true;
				}
				else
				{
					fitsInMargin = false;
				}
			}

			// Append the character to the current line
			lineWidth += charWidth(currentChar, lineWidth == 0, false, metrics);
			boolean explicitBreak = false;

			// CR LF pair: the CR is counted as extra skip for the following break
			if (currentChar == 13 && nextChar == 10)
			{
				extraSkip = 1;
			}
			else
			{
				// Forced line break
				if ((currentClass & 16) != 0)
				{
					// A CR just before the forced break makes the skip 2 so both are dropped; a
					// forced break right after spaces adds to their count instead of replacing it.
					short skipDelta = (short) (extraSkip != 0 ? 1 + 1 : 1 + 0);
					if (breakLevel == 1 && breakPos == cursor - skipDelta)
					{
						accum += skipDelta;
					}
					else
					{
						accum = skipDelta;
					}
					breakLevel = 0;
					explicitBreak = true;
				}
				// Break opportunity at a space; -83 is a soft hyphen
				else if (breakLevel >= 1 && (currentClass & 8) != 0)
				{
					// A soft hyphen breaks only if it fits and has zero skip, so it stays at the
					// line end; a space adds 1, and consecutive spaces grow accum, so two spaces
					// give 2.
					if (currentChar != -83 || fitsInMargin)
					{
						int widthValue = 1;
						if (currentChar == -83)
						{
							widthValue = 0;
						}
						if (breakLevel == 1 && breakPos == cursor - 1)
						{
							accum += widthValue;
						}
						else
						{
							accum = (short) widthValue;
						}
						breakLevel = 1;
						explicitBreak = true;
					}
				}
				else if (breakLevel >= 3 && (currentClass & 32) != 0)
				{
					breakLevel = 3;
					accum = 1;
					explicitBreak = true;
				}

				if (fitsInMargin)
				{
					// A class-4 character followed by class 2 allows a break between them with
					// nothing dropped.
					if (breakLevel >= 2 && (currentClass & 4) != 0 && (peekClass & 2) != 0)
					{
						breakLevel = 2;
						accum = 0;
						explicitBreak = true;
					}
					// End of text closes the last line
					if (breakLevel != 0 && nextChar == 0)
					{
						breakLevel = 0;
						if (!explicitBreak)
						{
							accum = 0;
						}
						explicitBreak = true;
					}
				}
				else if (breakLevel == 4)
				{
					// No break opportunity yet: break before the current character, or after it
					// when it is the first character on the line
					if (cursor > getLineStart(breakData, lineCount - 1))
					{
						breakPos = (short) (cursor - 1);
						breakWidth = lineWidth - charWidth(currentChar, lineWidth == 0, false, metrics);
					}
					else
					{
						breakPos = cursor;
						breakWidth = lineWidth;
					}
				}

				if (explicitBreak)
				{
					breakPos = cursor;
					breakWidth = lineWidth;
				}
				// The line is cut on a forced or end-of-text break or on overflow; otherwise the
				// best break is only remembered.
				if (breakLevel == 0 || !fitsInMargin)
				{
					// Drop the skipped characters from the end of the line
					cursor = breakPos;
					// Moves breakPos back over accum characters, subtracting their widths. For "ab
					// cd" cut after the space at 2 with accum 1, cursor is 2, the space is
					// removed, the line ends at 1 and the next starts at 3.
					byte rollbackChar = textNode.bytes[breakPos];
					while (cursor - accum < breakPos)
					{
						breakWidth -= charWidth(rollbackChar, breakWidth == 0, false, metrics);
						breakPos--;
						if (breakPos >= 0)
						{
							rollbackChar = textNode.bytes[breakPos];
						}
					}
					// When the line keeps more than its first character, its last character is
					// re-measured with the true flag used in the fit test.
					if (breakPos > getLineStart(breakData, lineCount - 1))
					{
						int trimmed = breakWidth - charWidth(rollbackChar, breakWidth == 0, false, metrics);
						breakWidth = trimmed + charWidth(rollbackChar, trimmed == 0, true, metrics);
					}

					// Commit the line: end position, width and start of the next line
					ensureLines(breakData, lineCount + 1);
					((int[]) (breakData.slots[1]))[((lineCount - 1) * 3) + 2] = breakWidth;
					setLineEnd(breakData, lineCount - 1, breakPos);
					setLineStart(breakData, lineCount, cursor + 1);

					// Reset accumulators for the next line
					lineCount++;
					// The peek is reloaded from cursor+1 because the cut may have moved cursor
					// back; cursor++ below then steps onto the next line's start.
					peekChar = textNode.bytes[cursor + 1];
					peekClass = charClass(peekChar);
					breakPos = -1;
					lineWidth = 0;
					extraSkip = 0;
					breakLevel = 4;
					accum = 0;
				}
			}
			cursor++;
		}

		// Close the line table and pack start (low 16 bits) and end (high 16 bits) per line
		ensureLines(breakData, lineCount + 1);
		// A sentinel entry past the last line has its start at the text end and an end of -1.
		setLineStart(breakData, lineCount, cursor);
		setLineEnd(breakData, lineCount, -1);

		int finalLines = lineCount - 1;
		int[] lineTable = new int[finalLines + 1];
		for (int cursorPos = 0; cursorPos <= finalLines; cursorPos++)
		{
			// Each packed int keeps the start in the low 16 bits and the end in the high 16, so
			// positions must fit 16 bits; the sentinel's -1 end puts 0xFFFF in the high half.
			lineTable[cursorPos] = lineTable[cursorPos] & ~0xffff | (short) getLineStart(breakData, cursorPos);
			int innerValue = ((int[]) (breakData.slots[1]))[cursorPos * 3 + 1];
			lineTable[cursorPos] = lineTable[cursorPos] & 0xffff | innerValue << 16;
		}
		// One width per real line, without the sentinel.
		short[] widthArray = new short[finalLines];
		for (int cursorPos = 0; cursorPos < finalLines; cursorPos++)
		{
			widthArray[cursorPos] = (short) (((int[]) (breakData.slots[1]))[cursorPos * 3 + 2]);
		}
		tag.slots[6] = lineTable;
		tag.slots[7] = widthArray;
		writeShorts0(10, maxWidth, tag);
		writeShorts0(9, (short) finalLines, tag);
		// Height is lines times lineHeight minus lineSpacing: 3 lines at 12 with spacing 2 give
		// 34.
		short height = (short) ((finalLines * lineHeight(tag)) - lineSpacing(tag));
		setSize(maxWidth, height, tag);
	}
}
