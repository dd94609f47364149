// Ships goods from plants to markets at the least cost.
{string} Plants = ...;
{string} Markets = ...;
float Supply[Plants] = ...;
float Demand[Markets] = ...;
float Cost[Plants][Markets] = ...;

dvar float+ Ship[Plants][Markets];

minimize sum(p in Plants, m in Markets) Cost[p][m] * Ship[p][m];

subject to {
  forall(p in Plants) sum(m in Markets) Ship[p][m] <= Supply[p];
  forall(m in Markets) sum(p in Plants) Ship[p][m] >= Demand[m];
}
