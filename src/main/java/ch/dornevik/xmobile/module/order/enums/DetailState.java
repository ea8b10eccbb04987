/*
 * Maps numeric order-detail status codes to constants, sorts each status into open, active or
 * done, and turns it into a display label and a status colour. getTextFromState picks a
 * project-specific label method from Settings.getProject. Each of those methods overrides only a
 * few states and hands every other state to getTextFromStateDefault, which holds the full label
 * table. Of the three checks, isOpen lists its states explicitly, isActive tests a range of the
 * numeric codes, and isDone counts whatever neither of them matches.
 */
package ch.dornevik.xmobile.module.order.enums;

import android.content.Context;

import ch.dornevik.xmobile.R;
import ch.dornevik.xmobile.databasehandler.model.OrderModel;
import ch.dornevik.xmobile.transfer.Settings;

@SuppressWarnings("SameReturnValue")
public enum DetailState {
	UNDEFINED(0),
	WIRD_UEBERMITTELT(10),
	WIRD_AKTUALISIERT(11),
	WIRD_ENTZOGEN(12),
	EMPFANGEN(15),
	AKTUALISIERT(16),
	ENTZOGEN(17),
	GELESEN(20),
	ANGENOMMEN(21),
	ABGELEHNT(22),
	ABGEBROCHEN(23),
	UNTERBROCHEN(24),
	WIRD_AUSGEFUEHRT(25),
	WIEDERHOLEN(26),
	WARTEN(27),
	PAUSE(28),
	KRANZEIT(29),
	LADEAUFTRAG_BEGONNEN(40),
	FAHRT_ZUM_LADEORT(41),
	LADEORT_ERREICHT(42),
	LADEAUFTRAG_ABGESCHLOSSEN(49),
	ABLADEAUFTRAG_BEGONNEN(50),
	FAHRT_ZUM_ABLADEORT(51),
	ABLADEORT_ERREICHT(52),
	ABLADEAUFTRAG_ABGESCHLOSSEN(59),
	MULDENAUFTRAG_BEGONNEN(60),
	MULDE_IN_LAGER_GELADEN(61),
	MULDE_AUF_BAUSTELLE_ABLADEN(62),
	MULDE_AUF_BAUSTELLE_LADEN(63),
	MULDE_AUF_BAUSTELLE_GEFUELLT(64),
	MULDE_IN_DEPONIE_GELEERT(65),
	MULDE_IN_LAGER_ABGELADEN(66),
	IN_KUERZE_FERTIG(90),
	UNTERSCHRIEBEN(91),
	ABGESCHLOSSEN_OHNE_UNTERSCHRIFT(98),
	ABGESCHLOSSEN(99),

	/**
	 * These five codes sit above ABGESCHLOSSEN (99), so isActive's range excludes them and isDone
	 * counts them as done; neither the default label table nor getColorOfStatus has a case for
	 * them, so they get the generic undefined label and colour 0.
	 */
	WEITERFUEHREN(101),
	WARTEZEIT_BEGRUENDUNG(102),
	WARTEZEIT_BEENDEN(103),
	PAUSE_BEENDEN(104),
	KRANZEIT_BEENDEN(105);

	/**
	 * Status code exchanged through getValue and getOrderDetailState; isActive compares these
	 * numbers, so a new constant's value decides which category it falls into.
	 */
	private final int value;

	DetailState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Linear scan over values(); the codes are unique, so at most one constant matches, and any
	 * unknown number, for example 30, gives UNDEFINED.
	 */
	public static DetailState getOrderDetailState(int value) {
		for (DetailState stat : DetailState.values()) {
			if (stat.value == value)
				return stat;
		}

		return UNDEFINED;
	}

	/**
	 * Explicit list rather than a range: every listed code is below 25, so no open state is ever
	 * active, and UNDEFINED counts as open.
	 */
	public static boolean isOpen(DetailState state) {
		return state == UNDEFINED ||
				state == EMPFANGEN ||
				state == GELESEN ||
				state == ANGENOMMEN ||
				state == UNTERBROCHEN;
	}

	/**
	 * Half-open range of at least 25 and below 98: WIRD_AUSGEFUEHRT up to UNTERSCHRIEBEN (91) are
	 * active, while ABGESCHLOSSEN_OHNE_UNTERSCHRIFT (98) and ABGESCHLOSSEN (99) are not. Example:
	 * PAUSE is 28, which passes both checks.
	 */
	public static boolean isActive(DetailState state) {
		return (state.getValue() >= WIRD_AUSGEFUEHRT.getValue()) &&
					 (state.getValue() < ABGESCHLOSSEN_OHNE_UNTERSCHRIFT.getValue());
	}

	/**
	 * Defined as the rest, so codes below 25 that isOpen does not list, such as WIRD_UEBERMITTELT
	 * (10) or ABGELEHNT (22), count as done, as do 98, 99 and every code from 101 up.
	 */
	public static boolean isDone(DetailState state) {
		return !isOpen(state) && !isActive(state);
	}

	/**
	 * Dispatches on the configured project, and any project without a case gets the default table.
	 * Two of the variants also need the model: one reads its order type, the other its current
	 * ride number.
	 */
	public static String getTextFromState(Context context, OrderModel model, DetailState state) {
		switch (Settings.getProject(context)) {
			case MUELLERKIES:
				return getTextFromStateMuellerKies(context, state);
			case HAEFELI:
				return getTextFromStateHaefeli(context, state);
			case ANDREY:
				return getTextFromStateAndrey(context, state, model);
			case RUEDI_ZUERCHER:
				return getTextFromStateRuediZuercher(context, state, model);
			case AWEKA:
				return getTextFromStateAweka(context, state);
			default:
				return getTextFromStateDefault(context, state);
		}
	}

	/**
	 * Skips the project dispatch and always uses the default table; the ride-number variant below
	 * calls it for every state except WIRD_AUSGEFUEHRT.
	 */
	public static String getTextFromState(Context context, DetailState state) {
		return getTextFromStateDefault(context, state);
	}

	/**
	 * Overrides only the unloading-target-reached, unloading-completed and finish-soon labels;
	 * every other state falls back to the default table.
	 */
	@SuppressWarnings("MethodWithMultipleReturnPoints")
	private static String getTextFromStateMuellerKies(Context context, DetailState state) {
		switch (state) {
			case ABLADEORT_ERREICHT:
				return context.getString(R.string.construction_area_reached);
			case ABLADEAUFTRAG_ABGESCHLOSSEN:
				return context.getString(R.string.work_done);
			case IN_KUERZE_FERTIG:
				return context.getString(R.string.drive_back);

			default:
				return getTextFromStateDefault(context, state);
		}
	}

	/**
	 * Overrides the two unloading states with customer-reached and customer-left labels; all other
	 * states use the default table.
	 */
	@SuppressWarnings("MethodWithMultipleReturnPoints")
	private static String getTextFromStateHaefeli(Context context, DetailState state) {
		switch (state) {
			case ABLADEORT_ERREICHT:
				return context.getString(R.string.customer_reached);
			case ABLADEAUFTRAG_ABGESCHLOSSEN:
				return context.getString(R.string.customer_leaved);

			default:
				return getTextFromStateDefault(context, state);
		}
	}

	/**
	 * Chooses a label set by the model's order type, lowercased so that the case of the stored
	 * type does not matter. Each set relabels the load and unload steps for that kind of order and
	 * defers the remaining states to the default table.
	 */
	@SuppressWarnings({"MethodWithTooManyReturnPoints", "MethodWithMultipleReturnPoints"})
	private static String getTextFromStateAndrey(Context context, DetailState state, OrderModel model) {

		switch (model.getType().toLowerCase()) {
			case "tr":
				switch (state) {
					case WIRD_AUSGEFUEHRT:
						return context.getString(R.string.start_order);
					case LADEAUFTRAG_BEGONNEN:
					case ABLADEAUFTRAG_BEGONNEN:
						return context.getString(R.string.arrival_to_loading_target_slash_unloading_target);
					case LADEORT_ERREICHT:
					case ABLADEORT_ERREICHT:
						return context.getString(R.string.begin_loading_slash_unloading);
					case LADEAUFTRAG_ABGESCHLOSSEN:
						return context.getString(R.string.departure);
					case ABLADEAUFTRAG_ABGESCHLOSSEN:
						return context.getString(R.string.start_drive_back);
					case IN_KUERZE_FERTIG:
						return context.getString(R.string.arrival_depot);
					default:
						return getTextFromStateDefault(context, state);
				}
			// In this set WIRD_AUSGEFUEHRT and LADEAUFTRAG_ABGESCHLOSSEN share the start-order
			// label.
			case "pu":
				switch (state) {
					case WIRD_AUSGEFUEHRT:
					case LADEAUFTRAG_ABGESCHLOSSEN:
						return context.getString(R.string.start_order);
					case LADEAUFTRAG_BEGONNEN:
						return context.getString(R.string.departure_to_place_of_action);
					case LADEORT_ERREICHT:
						return context.getString(R.string.arrival_to_place_of_action);
					case ABLADEAUFTRAG_BEGONNEN:
						return context.getString(R.string.operation_end);
					case ABLADEAUFTRAG_ABGESCHLOSSEN:
						return context.getString(R.string.arrival_depot);
					case IN_KUERZE_FERTIG:
						return context.getString(R.string.finish_order);
					case ABLADEORT_ERREICHT:
						return context.getString(R.string.start_drive_back);
					default:
						return getTextFromStateDefault(context, state);
				}
			case "k":
				switch (state) {
					case WIRD_AUSGEFUEHRT:
						return context.getString(R.string.start_order);
					case LADEAUFTRAG_BEGONNEN:
					case ABLADEAUFTRAG_BEGONNEN:
						return context.getString(R.string.arrival_construction_area_slash_mine);
					case LADEORT_ERREICHT:
					case ABLADEORT_ERREICHT:
						return context.getString(R.string.begin_loading_slash_unloading);
					case LADEAUFTRAG_ABGESCHLOSSEN:
						return context.getString(R.string.departure);
					case ABLADEAUFTRAG_ABGESCHLOSSEN:
						return context.getString(R.string.finish_loading_slash_unloading);
					default:
						return getTextFromStateDefault(context, state);
				}
			case "m":
				switch (state) {
					case WIRD_AUSGEFUEHRT:
						return context.getString(R.string.start_order);
					case LADEAUFTRAG_BEGONNEN:
					case IN_KUERZE_FERTIG:
						return context.getString(R.string.arrival_headquarter);
					case ABLADEAUFTRAG_BEGONNEN:
						return context.getString(R.string.arrival_construction_area);
					case LADEORT_ERREICHT:
						return context.getString(R.string.loading_start);
					case ABLADEORT_ERREICHT:
						return context.getString(R.string.unloading_start);
					case LADEAUFTRAG_ABGESCHLOSSEN:
						return context.getString(R.string.departure_headquarter);
					case ABLADEAUFTRAG_ABGESCHLOSSEN:
						return context.getString(R.string.departure_construction_area);
					default:
						return getTextFromStateDefault(context, state);
				}
			case "mu":
				switch (state) {
					case WIRD_AUSGEFUEHRT:
						return context.getString(R.string.start_order);
					case IN_KUERZE_FERTIG:
						return context.getString(R.string.unload_skip_at_storage);
					case LADEAUFTRAG_BEGONNEN:
						return context.getString(R.string.load_skip_at_place);
					case ABLADEAUFTRAG_BEGONNEN:
						return context.getString(R.string.arrival_at_unloading_target_slash_dump);
					case LADEORT_ERREICHT:
						return context.getString(R.string.arrival_at_orderplace);
					case ABLADEORT_ERREICHT:
						return context.getString(R.string.finish_emptying);
					case LADEAUFTRAG_ABGESCHLOSSEN:
						return context.getString(R.string.departure_to_unloading_target_slash_dump);
					case ABLADEAUFTRAG_ABGESCHLOSSEN:
						return context.getString(R.string.start_drive_back);
					default:
						return getTextFromStateDefault(context, state);
				}
			// Unrecognised order types break out here and reach the default table below.
			default:
				break;
		}
		return getTextFromStateDefault(context, state);
	}

	/**
	 * Only WIRD_AUSGEFUEHRT is changed: it appends the ride number, so for current ride 3 the
	 * result reads "<running> (<ride> 3)", with both words taken from string resources. Every
	 * other state goes through the two-argument getTextFromState to the default table.
	 */
	private static String getTextFromStateRuediZuercher(Context context, DetailState state, OrderModel model) {
		if (state == WIRD_AUSGEFUEHRT)
			return context.getString(R.string.is_running) + " (" + context.getString(R.string.ride) + " " + model.getCurrentRide() + ")";

		return getTextFromState(context, state);
	}

	/**
	 * Overrides the two unloading labels and, unlike the other project variants,
	 * FAHRT_ZUM_ABLADEORT, all with order-location wording.
	 */
	@SuppressWarnings("MethodWithMultipleReturnPoints")
	private static String getTextFromStateAweka(Context context, DetailState state) {
		switch (state) {
			case ABLADEORT_ERREICHT:
				return context.getString(R.string.arrival_at_order_location);
			case ABLADEAUFTRAG_ABGESCHLOSSEN:
				return context.getString(R.string.order_activity_completed);
			case FAHRT_ZUM_ABLADEORT:
				return context.getString(R.string.departure_to_order_location);

			default:
				return getTextFromStateDefault(context, state);
		}
	}

	/**
	 * Full label table that every project-specific method falls back to; each label comes from a
	 * string resource, so the Context's configuration decides the language.
	 */
	@SuppressWarnings("MethodWithMultipleReturnPoints")
	private static String getTextFromStateDefault(Context context, DetailState state) {

		switch (state) {
			case ABLADEORT_ERREICHT:
				return context.getString(R.string.unloading_target_reached);
			case ABLADEAUFTRAG_ABGESCHLOSSEN:
				return context.getString(R.string.unloading_order_completed);
			case IN_KUERZE_FERTIG:
				return context.getString(R.string.finish_soon);
			case WIRD_AUSGEFUEHRT:
				return context.getString(R.string.is_running);
			case LADEAUFTRAG_BEGONNEN:
				return context.getString(R.string.loading_order_started);
			case ABLADEAUFTRAG_BEGONNEN:
				return context.getString(R.string.unloading_order_started);
			case LADEORT_ERREICHT:
				return context.getString(R.string.loading_target_reached);
			case LADEAUFTRAG_ABGESCHLOSSEN:
				return context.getString(R.string.loading_order_completed);
			case FAHRT_ZUM_ABLADEORT:
				return context.getString(R.string.drive_to_unloading_target);
			case WIRD_UEBERMITTELT:
				return context.getString(R.string.transmitting);
			case WIRD_AKTUALISIERT:
				return context.getString(R.string.updating);
			case WIRD_ENTZOGEN:
				return context.getString(R.string.revokeing);
			case EMPFANGEN:
				return context.getString(R.string.received);
			case AKTUALISIERT:
				return context.getString(R.string.updated);
			case ENTZOGEN:
				return context.getString(R.string.revoke);
			case GELESEN:
				return context.getString(R.string.read);
			case ANGENOMMEN:
				return context.getString(R.string.accepted);
			case ABGELEHNT:
				return context.getString(R.string.rejected);
			case ABGEBROCHEN:
				return context.getString(R.string.canceled);
			case UNTERBROCHEN:
				return context.getString(R.string.interrupted);
			case WIEDERHOLEN:
				return context.getString(R.string.repeat);
			case WARTEN:
				return context.getString(R.string.waiting);
			case PAUSE:
				return context.getString(R.string.pause);
			case KRANZEIT:
				return context.getString(R.string.cranetime);
			case FAHRT_ZUM_LADEORT:
				return context.getString(R.string.drive_to_loading_target);
			case MULDENAUFTRAG_BEGONNEN:
				return context.getString(R.string.skip_order_started);
			case MULDE_IN_LAGER_GELADEN:
				return context.getString(R.string.skip_at_storage_loaded);
			case MULDE_AUF_BAUSTELLE_ABLADEN:
				return context.getString(R.string.skip_at_construction_area_unloaded);
			case MULDE_AUF_BAUSTELLE_GEFUELLT:
				return context.getString(R.string.skip_at_construction_area_filled);
			case MULDE_AUF_BAUSTELLE_LADEN:
				return context.getString(R.string.skip_at_construction_area_loaded);
			case MULDE_IN_DEPONIE_GELEERT:
				return context.getString(R.string.skip_at_dump_emptied);
			case MULDE_IN_LAGER_ABGELADEN:
				return context.getString(R.string.skip_at_storage_unloaded);
			case UNTERSCHRIEBEN:
				return context.getString(R.string.signed);
			case ABGESCHLOSSEN_OHNE_UNTERSCHRIFT:
				return context.getString(R.string.completed_without_signature);
			case ABGESCHLOSSEN:
				return context.getString(R.string.completed);
			// UNDEFINED returns an empty string rather than the undefined resource label.
			case UNDEFINED:
				return "";
			// Reached only by WEITERFUEHREN, WARTEZEIT_BEGRUENDUNG, WARTEZEIT_BEENDEN,
			// PAUSE_BEENDEN and KRANZEIT_BEENDEN, the only constants without a case above.
			default:
				return context.getString(R.string.undefined);
		}
	}

	/**
	 * Returns a color resource id, not a colour value, so it still has to be resolved through a
	 * Context. The received, interrupted, waiting, pause and crane states get orange; read,
	 * accepted and all progress and completion states get the connected colour; rejected and
	 * cancelled get the disconnected colour.
	 */
	public static int getColorOfStatus(DetailState detailstate) {
		switch (detailstate) {
			// 0 is not a valid resource id, so callers have to treat it as "no colour" before
			// resolving it.
			case UNDEFINED:
				return 0;
			case EMPFANGEN:
			case UNTERBROCHEN:
			case WARTEN:
			case PAUSE:
			case KRANZEIT:
				return R.color.dornevik_orange;
			case ANGENOMMEN:
			case ABLADEORT_ERREICHT:
			case ABLADEAUFTRAG_ABGESCHLOSSEN:
			case IN_KUERZE_FERTIG:
			case WIRD_AUSGEFUEHRT:
			case LADEAUFTRAG_BEGONNEN:
			case ABLADEAUFTRAG_BEGONNEN:
			case LADEORT_ERREICHT:
			case LADEAUFTRAG_ABGESCHLOSSEN:
			case FAHRT_ZUM_ABLADEORT:
			case GELESEN:
			case MULDENAUFTRAG_BEGONNEN:
			case MULDE_IN_LAGER_GELADEN:
			case MULDE_AUF_BAUSTELLE_ABLADEN:
			case MULDE_AUF_BAUSTELLE_GEFUELLT:
			case MULDE_AUF_BAUSTELLE_LADEN:
			case MULDE_IN_DEPONIE_GELEERT:
			case MULDE_IN_LAGER_ABGELADEN:
			case WIEDERHOLEN:
			case FAHRT_ZUM_LADEORT:
			case ABGESCHLOSSEN:
			case ABGESCHLOSSEN_OHNE_UNTERSCHRIFT:
				return R.color.connected;
			case ABGELEHNT:
			case ABGEBROCHEN:
				return R.color.disconnected;
		}

		// Reached by the constants without a case: codes 10 to 12, AKTUALISIERT, ENTZOGEN,
		// UNTERSCHRIEBEN and the five codes above 99, which all get 0 like UNDEFINED.
		return 0;
	}
}
