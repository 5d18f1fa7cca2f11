package org.welvidex.ebone;

import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Shares polygon batches between the groups that draw through their own batch: a group obtains a
 * batch of its vertex layout for one draw and frees it after.
 */
public class GenericPolygonBatchPool implements Disposable {

	private final ObjectMap<VertexAttributes, Array<GenericPolygonBatch>> free = new ObjectMap<VertexAttributes, Array<GenericPolygonBatch>>();
	private final ObjectMap<GenericPolygonBatch, VertexAttributes> layouts = new ObjectMap<GenericPolygonBatch, VertexAttributes>();

	/**
	 * @param config the vertex layout
	 * @param id     the requesting group's batch id
	 * @return a batch of that layout, not in use
	 */
	public GenericPolygonBatch obtain(final VertexAttributes config, final int id) {
		final Array<GenericPolygonBatch> list = free.get(config);
		if (list != null && list.size > 0) {
			return list.pop();
		}
		final GenericPolygonBatch batch = new GenericPolygonBatch(config);
		layouts.put(batch, config);
		return batch;
	}

	public void free(final GenericPolygonBatch batch) {
		final VertexAttributes config = layouts.get(batch);
		Array<GenericPolygonBatch> list = free.get(config);
		if (list == null) {
			list = new Array<GenericPolygonBatch>();
			free.put(config, list);
		}
		list.add(batch);
	}

	@Override
	public void dispose() {
		for (final GenericPolygonBatch batch : layouts.keys()) {
			batch.dispose();
		}
		layouts.clear();
		free.clear();
	}
}
