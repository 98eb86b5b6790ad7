/*
 * Stores two lots of client 21 and three cars linked to them by tlsLotId, then exercises
 * LogLotDao: filtering by text, finding a lot by a car's VIN, and removing a lot together with its
 * cars. A second test contrasts the single-lot insert, which overwrites a lot with the same tlsId,
 * with the list insert, which leaves a stored lot as it is.
 */
package pl.velvevel.tlsdamages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import pl.velvevel.tlsdamages.db.LogLotAutoDao;
import pl.velvevel.tlsdamages.db.LogLotDao;
import pl.velvevel.tlsdamages.entity.TLSDamagesLogLotAuto;
import pl.velvevel.tlsdamages.entity.TLSDamegesLogLot;

/**
 * Lots stored with their cars, filtered, found by a car's VIN and removed with their cars.
 */
public class LogLotDaoTest extends RobolectricSupport {

	/**
	 * Each lot gets the same client, 21 and KLIENT21; only tlsId, external number and truck
	 * differ.
	 */
	private static TLSDamegesLogLot lot(long tlsId, String nrExternal, String truck) {
		TLSDamegesLogLot lot = new TLSDamegesLogLot();
		lot.setTlsId(tlsId);
		lot.setNrExternal(nrExternal);
		lot.setClientTlsId(21L);
		lot.setClientAcronym("KLIENT21");
		lot.setTruck(truck);
		return lot;
	}

	private static TLSDamagesLogLotAuto car(long lotTlsId, long autoTlsId, String vin) {
		TLSDamagesLogLotAuto car = new TLSDamagesLogLotAuto();
		car.setTlsLotId(lotTlsId);
		car.setTlsAutoId(autoTlsId);
		car.setVin(vin);
		return car;
	}

	@Test
	public void lotsAreStoredFoundByVinAndRemovedWithTheirCars() {
		LogLotDao lotDao = new LogLotDao(app());
		LogLotAutoDao carDao = new LogLotAutoDao(app());
		// Starts from an empty lot table so the counts below cover only these rows.
		lotDao.removeAll();
		lotDao.insert(Arrays.asList(lot(2101, "LOT/21/A", "WX 2101A"), lot(2102, "LOT/21/B", "WX 2102B")));
		carDao.insert(Arrays.asList(car(2101, 1, "TST21VINAAAAAAA01"), car(2101, 2, "TST21VINAAAAAAA02"),
				car(2102, 3, "TST21VINBBBBBBB03")));

		// The filter ignores case and matches part of the truck number: "wx 2102" finds "WX 2102B"
		// only.
		List<TLSDamegesLogLot> filtered = lotDao.filter("wx 2102");
		assertEquals(1, filtered.size());
		assertEquals("LOT/21/B|KLIENT21|21", filtered.get(0).getNrExternal() + "|" + filtered.get(0).getClientAcronym() + "|" + filtered.get(0).getClientTlsId());
		// An empty filter returns every lot.
		assertEquals(2, lotDao.filter("").size());

		TLSDamegesLogLot found = lotDao.getLotByVin("TST21VINAAAAAAA02");
		assertEquals(2101, found.getTlsId());
		// "TST21VIN" matches all three cars, and then getLotByVin returns null instead of picking
		// one.
		assertNull("a VIN part matching several cars finds no lot", lotDao.getLotByVin("TST21VIN"));

		// Removing lot 2101 also deletes both of its cars and leaves only lot 2102's car.
		lotDao.remove(found);
		assertEquals(1, lotDao.getCount());
		assertNull(lotDao.getByTlsId(2101L));
		List<TLSDamagesLogLotAuto> cars = carDao.getAll();
		assertEquals(1, cars.size());
		assertEquals("TST21VINBBBBBBB03", cars.get(0).getVin());
	}

	@Test
	public void singleInsertUpdatesStoredLotWhileListInsertSkipsIt() {
		LogLotDao lotDao = new LogLotDao(app());
		lotDao.insert(lot(2111, "LOT/21/C", "WX 2111C"));
		// A single insert with an existing tlsId updates that lot, so its truck becomes WX 2111D.
		lotDao.insert(lot(2111, "LOT/21/C", "WX 2111D"));
		// The list insert skips 2111, already stored, so WX 2111E is never written, and adds only
		// 2112.
		lotDao.insert(Arrays.asList(lot(2111, "LOT/21/C", "WX 2111E"), lot(2112, "LOT/21/D", "WX 2112")));
		assertEquals(2, lotDao.getCount());
		assertEquals("WX 2111D", lotDao.getByTlsId(2111L).getTruck());
		// getLastId gives 2112, which is both the highest tlsId and the one stored last.
		assertEquals(2112, lotDao.getLastId());
	}
}
